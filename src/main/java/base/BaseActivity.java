package base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The AppCompat activity the app's screens extend (adapters and listeners take it as their host).
 */
public class BaseActivity extends AppCompatActivity {
}
