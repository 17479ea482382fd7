/*
 * Application subclass holding one static map from string keys to long values, shared
 * process-wide.
 */
package com.norlevik.application;

import android.app.Application;

import java.util.Map;

public class App extends Application {
	public static Map<String, Long> map;
}
