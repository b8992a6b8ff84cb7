/*
 * Gives the React Native runtime the app's seven native handler modules, building each one with
 * the react application context passed in. Every call creates a new list and new module instances.
 */
package io.prinevel.cube.component.rn;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

import io.prinevel.cube.component.rn.handler.Rn2NativeAccountUtilHandler;
import io.prinevel.cube.component.rn.handler.Rn2NativeBridgeHandler;
import io.prinevel.cube.component.rn.handler.Rn2NativeContactChooserHandler;
import io.prinevel.cube.component.rn.handler.Rn2NativeFingerHandler;
import io.prinevel.cube.component.rn.handler.Rn2NativePicChooserHandler;
import io.prinevel.cube.component.rn.handler.Rn2NativeScanHandler;
import io.prinevel.cube.component.rn.handler.Rn2NativeShareHandler;

/**
 * The native modules that the React Native hosts offer to JS.
 */
public class Rn2NativePackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Modules appear in the returned list in the order they are added, and all of them share
        // the same reactContext.
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new Rn2NativeAccountUtilHandler(reactContext));
        modules.add(new Rn2NativeBridgeHandler(reactContext));
        modules.add(new Rn2NativeContactChooserHandler(reactContext));
        modules.add(new Rn2NativeFingerHandler(reactContext));
        modules.add(new Rn2NativePicChooserHandler(reactContext));
        modules.add(new Rn2NativeScanHandler(reactContext));
        modules.add(new Rn2NativeShareHandler(reactContext));
        // The list is a new mutable ArrayList, not shared between calls.
        return modules;
    }
}
