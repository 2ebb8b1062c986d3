package com.milerex.fluidguy.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.milerex.fluidguy.R;
import com.milerex.fluidguy.fragment.QsTemplatesFragment;

/**
 * The company's instructions (QsTemplatesFragment without a category); the one chosen is shared
 * with the INSTRUCTION type (QsAddShareFragment), in R.id.fragment_container.
 */
public class InstructionsContainer extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new QsTemplatesFragment()).commit();
        }
    }
}
