/*
 * Builds views itself during inflation so that their text and hint attributes can be fixed.
 * Unqualified tag names are tried with the widget, view and webkit prefixes in that order, and
 * then as the bare name. Qualified names are loaded directly. Constructors are found by reflection
 * and cached by class name. Each created view goes to ViewResourceFixer; returning null leaves
 * creation to the inflater, and no fixing happens then.
 */
package com.calvero.common.reshotfix;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import java.lang.reflect.Constructor;
import java.util.HashMap;

/**
 * Hot Fix layout factory, it works for layout inflate
 */
public class HotFixLayoutFactory implements LayoutInflater.Factory2 {

	/**
	 * Only successful lookups are stored, so a name that fails is looked up again on every
	 * inflation.
	 */
	private static final HashMap<String, Constructor<? extends View>> CONSTRUCTOR_CACHE = new HashMap<String, Constructor<? extends View>>();

	/**
	 * Only views with a public (Context, AttributeSet) constructor can be built here.
	 */
	private static final Class<?>[] CONSTRUCTOR_SIGNATURE = new Class[] {Context.class, AttributeSet.class};

	private final String[] PREFIXES = {
			"android.widget.",
			"android.view.",
			"android.webkit.",
	};

	ViewResourceFixer mTextFixer = new ViewResourceFixer();

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return null;
	}

	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		View view = createViewWithPrefixes(name, context, attrs);
		if (view == null) {
			// For unqualified names, this tries the bare name after all three prefixes have
			// failed.
			view = createViewFromClass(name, context, attrs);
		}
		if (view != null) {
			mTextFixer.fixViewAttributes(view, attrs);
		}
		return view;
	}

	private View createViewWithPrefixes(String name, Context context, AttributeSet attrs) {
		// Skip custom classes
		if (-1 != name.indexOf('.')) {
			return null;
		}

		for (int i = 0; i < PREFIXES.length; i++) {
			View view = createViewFromClass(PREFIXES[i] + name, context, attrs);
			if (view != null) {
				return view;
			}
		}
		return null;
	}

	private View createViewFromClass(String name, Context context, AttributeSet attrs) {
		Constructor<? extends View> constructor = findConstructor(context, name);
		try {
			// When findConstructor returns null, this call throws, and the catch turns that into a
			// null result as well.
			return constructor.newInstance(context, attrs);
		} catch (Throwable e) {
			// Unknown class or failed construction: let the inflater handle it
		}
		return null;
	}

	private Constructor<? extends View> findConstructor(Context context, String name) {
		Constructor<? extends View> constructor = CONSTRUCTOR_CACHE.get(name);
		if (constructor == null) {
			try {
				Class<? extends View> clazz = context.getClassLoader().loadClass(name)
						.asSubclass(View.class);

				constructor = clazz.getConstructor(CONSTRUCTOR_SIGNATURE);
				CONSTRUCTOR_CACHE.put(name, constructor);
			} catch (Throwable t) {
				// Class not found or not a View: no constructor cached
			}
		}
		return constructor;
	}
}
