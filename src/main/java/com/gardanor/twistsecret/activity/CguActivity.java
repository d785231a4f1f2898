package com.gardanor.twistsecret.activity;

import android.os.Bundle;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.fragment.CguFragment;

/**
 * Terms of use, shown until they are accepted. Back declines them, like the decline button.
 */
public class CguActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, CguFragment.newInstance(), CguFragment.TAG)
                    .commit();
        }
    }
}
