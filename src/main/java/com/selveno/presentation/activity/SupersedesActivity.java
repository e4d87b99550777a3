/*
 * Shows the supersedes layout and has no other behaviour.
 */
package com.selveno.presentation.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import resources.LayoutIds;

public class SupersedesActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activitySupersedes);
    }
}
