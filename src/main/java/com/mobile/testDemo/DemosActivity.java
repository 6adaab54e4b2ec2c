/*
 * A menu screen that opens one of three player screens (live, on-demand or file playback)
 * according to the id of the view passed to onClick. Each choice starts its activity with a plain
 * Intent and no extras. The menu is not finished, so it stays underneath the player.
 */
package com.mobile.testDemo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class DemosActivity extends Activity implements View.OnClickListener
{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demos);
    }
    
    public void onClick(View v)
    {
        // Any view id not listed falls to the default case and does nothing.
        switch (v.getId()) {
            case R.id.btnLive:
                goToLive();
                break;
            case R.id.btnVodPlayer:
                goToVodPlayer();
                break;
            case R.id.btnFilePlayer:
                goToFilePlayer();
                break;
            default:
                break;
        }
    }
    
    private void goToLive()
    {
        Intent aIntent = new Intent(this, LivePlayerActivity.class);
        startActivity(aIntent);
    }
    
    private void goToVodPlayer()
    {
        Intent aIntent = new Intent(this, VodPlayerActivity.class);
        startActivity(aIntent);
    }
    
    private void goToFilePlayer()
    {
        Intent aIntent = new Intent(this, FilePlayerActivity.class);
        startActivity(aIntent);
    }
}
