package com.ef.easyfundraising

import com.facebook.soloader.SoLoader

/**
 * The Application that tests and the start run under: Android's runtime always sets a default
 * uncaught-exception handler and can load native libraries, a plain JVM under Robolectric can't.
 */
class TestApplication : MainApplication() {
  override fun onCreate() {
    // This is set before the app starts, so an exception thrown on another thread is printed
    // instead of having no handler.
    Thread.setDefaultUncaughtExceptionHandler { thread, e ->
      System.err.println("Uncaught on ${thread.name}: $e")
    }
    // This must come before super.onCreate, where the app's start-up runs.
    SoLoader.setInTestMode()
    super.onCreate()
  }
}
