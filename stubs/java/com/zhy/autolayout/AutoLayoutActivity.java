/* Stand-in for AutoLayout's AutoLayoutActivity (com.zhy.autolayout), which no registry here serves: a plain androidx AppCompatActivity (the layouts here are in dp, so nothing is swapped for Auto* layouts). */
package com.zhy.autolayout;

import androidx.appcompat.app.AppCompatActivity;

public class AutoLayoutActivity extends AppCompatActivity {
}
