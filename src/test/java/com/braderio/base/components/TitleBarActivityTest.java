package com.braderio.base.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Every titled screen: its layout under the bar, its title on the bar, back through the bar.
 */
@RunWith(RobolectricTestRunner.class)
public class TitleBarActivityTest {

    public static class Screen extends TitleBarActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(android.R.layout.simple_list_item_1);
            setTitle("收藏");
        }
    }

    @Test
    public void titleShowsOnTheBarAndTheLeftButtonGoesBack() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();

        assertNotNull(screen.findViewById(android.R.id.text1));
        assertEquals("收藏", screen.getTitleBar().getCenterTextView().getText().toString());
        screen.getTitleBar().getLeftImageButton().performClick();
        assertTrue(screen.isFinishing());
    }
}
