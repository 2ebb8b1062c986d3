package com.milerex.fluidguy.activity;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class FilePickerActivity extends AppCompatActivity {

    /** The paths of the documents picked last. */
    public static ArrayList<String> docPaths = new ArrayList<>();
}
