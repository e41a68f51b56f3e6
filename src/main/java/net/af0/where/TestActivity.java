/*
 * An empty ComponentActivity subclass that adds no behaviour of its own.
 */
package net.af0.where;

import androidx.activity.ComponentActivity;

public final class TestActivity extends ComponentActivity {
}
