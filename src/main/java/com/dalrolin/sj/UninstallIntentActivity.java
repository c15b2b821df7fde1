/*
 * Deletes the app's m6shop.db database when the activity is created, without setting any layout.
 */
package com.dalrolin.sj;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class UninstallIntentActivity extends AppCompatActivity {
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        deleteDatabase("m6shop.db");
    }  

}
