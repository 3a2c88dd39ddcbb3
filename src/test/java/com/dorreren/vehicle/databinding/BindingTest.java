/*
 * Inflates each listed generated view binding through its static inflate(LayoutInflater). It
 * checks that the binding has a root and that each public field holds a view of the field's
 * declared type, so a layout that drops or retypes an id fails with the binding and field name.
 */
package com.dorreren.vehicle.databinding;

import static org.junit.Assert.*;

import android.view.LayoutInflater;
import android.view.View;

import androidx.viewbinding.ViewBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class BindingTest {
    @Test
    public void eachLayoutHoldsTheViewsItsBindingLooksUp() throws Exception {
        LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
        Class<?>[] bindings = {ActivityChangepwdBinding.class, ActivityIpconfigBinding.class, ActivityLoginBinding.class,
                ActivityLoginHmnBinding.class, ActivityStartBinding.class, ActivityWebviewBinding.class, ActivityWithpreBinding.class};
        for (Class<?> type : bindings) {
            // inflate is static, so the invoke target is null.
            ViewBinding binding = (ViewBinding) type.getMethod("inflate", LayoutInflater.class).invoke(null, inflater);
            assertNotNull(type.getSimpleName(), binding.getRoot());
            for (Field field : type.getFields()) {
                View view = (View) field.get(binding);
                // isInstance is false for null, so an unset field fails as well.
                assertTrue(type.getSimpleName() + "." + field.getName(), field.getType().isInstance(view));
            }
        }
    }
}
