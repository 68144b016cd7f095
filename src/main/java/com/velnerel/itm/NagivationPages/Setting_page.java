/*
 * Opens a settings screen that only inflates activity_setting_page; this class holds no state and
 * handles no input.
 */
package com.velnerel.itm.NagivationPages;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.velnerel.itm.R;

public class Setting_page extends AppCompatActivity {


    @Override
    protected void onCreate (@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_page);
    }

}
