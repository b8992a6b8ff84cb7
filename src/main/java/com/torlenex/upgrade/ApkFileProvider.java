/*
 * Extends the support-library FileProvider with no added behaviour, so all content URI handling
 * comes from the base class.
 */
package com.torlenex.upgrade;

import android.support.v4.content.FileProvider;

public class ApkFileProvider extends FileProvider
{

}
