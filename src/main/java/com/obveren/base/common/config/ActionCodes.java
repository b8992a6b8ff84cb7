/*
 * Declares public int action codes. Its static initializer reads them all by reflection and throws
 * if any two values are equal, so a clash fails when the class first loads and surfaces as
 * ExceptionInInitializerError.
 */
package com.obveren.base.common.config;

import com.obveren.core.utils.exception.ExceptionReporter;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * Action定义
 **/
public class ActionCodes {

    public static final int codeZero = 0;
    public static final int codeOne = 1;
    public static final int codeThree = 3;


	// 校验所有Action的值不重复
	static {
		try {
			Field[] fields = ActionCodes.class.getFields();
			int[] intFeilds = new int[fields.length];
			{
				for (int i = 0; i < fields.length; i++) {
					// Every public field must hold an int, because each value read by reflection
					// is cast to int.
					intFeilds[i] = (int) fields[i].get(ActionCodes.class);
				}
				// Sorting puts equal values side by side, so one pass over neighbours finds any
				// duplicate: 0,1,1 fails at the second 1.
				Arrays.sort(intFeilds);
				int j = -1;
				for (int intField : intFeilds) {
					if (intField == j) {
						throw new IllegalArgumentException("定义的Action的值=" + intField + "有重复");
					}
					j = intField;
				}
			}
		} catch (IllegalAccessException e) {
			ExceptionReporter.report(e);
		}
	}
}
