/*
 * An AppActivity variant that marks itself as the TV controller before normal creation.
 */
package com.belretor.supercat2;

import android.os.Bundle;

public class TvActivity extends AppActivity{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the flag already reads true while the inherited
        // onCreate runs.
        isTvController = true;
        super.onCreate(savedInstanceState);
    }
}
