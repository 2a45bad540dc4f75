/*
 * Calls only the superclass onCreate and sets no layout, so the screen stays empty.
 */
package com.draratia.comic.ui;

import android.app.Activity;
import android.os.Bundle;

public class TestListActivity extends Activity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
        
}
