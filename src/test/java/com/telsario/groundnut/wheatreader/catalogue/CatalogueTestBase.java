package com.telsario.groundnut.wheatreader.catalogue;

import android.os.Looper;

import com.telsario.groundnut.wheatreader.AppTestBase;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the catalogue tests: a frame passing. */
abstract class CatalogueTestBase extends AppTestBase {

	/** Lets a frame pass (the clock moves on), so views made visible or scrolled are laid out. */
	protected static void frame() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}
}
