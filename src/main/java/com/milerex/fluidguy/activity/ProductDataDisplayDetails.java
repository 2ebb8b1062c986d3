package com.milerex.fluidguy.activity;

import androidx.appcompat.app.AppCompatActivity;

public class ProductDataDisplayDetails extends AppCompatActivity {
}
