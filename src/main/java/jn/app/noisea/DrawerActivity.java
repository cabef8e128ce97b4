/*
 * Base activity that supplies the navigation drawer other screens build on. onCreate sets
 * activity_drawer and wires each drawer item to onClickButton. onClickButton closes the drawer
 * and, after 200 ms, sets MusicService.mode and starts the chosen activity, skipping when mode
 * already matches. The activity also shows or hides a stop-all button from MusicService's playing
 * flags and recolors nav_view on local "timeup" broadcasts. It shares the app by writing a PNG to
 * external storage and attaching it through a FileProvider URI, asking for storage permissions
 * first on API 23 and later.
 */
package jn.app.noisea;

import android.Manifest;
import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jn.app.noisea.Application.NoiseApplication;
import jn.app.noisea.services.MusicService;
import jn.app.noisili.R;

public class DrawerActivity extends AppCompatActivity {

    /**
     * Built in onClickButton before the switch and read later by the delayed runnable, so it holds
     * the bundle from the latest tap. It stays null below API 21, where it is never passed.
     */
    private Bundle transitionOptions;
    private BroadcastReceiver timeupReceiver;

    /**
     * Listens for local "timeup" broadcasts and recolors nav_view and, on API 21 and later, the
     * status bar. A missing CODE reads as 100 and restores the primary colors. Codes other than
     * 100, 200, 300 and 500 are ignored here.
     */
    private void registerTimeupReceiver() {
        timeupReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int code = intent.getIntExtra("CODE", 100);
                // Code 500 only hides the stop-all button. It does not stop playback.
                if (code == 500) {
                    findViewById(R.id.btn_stop_all_music_drawerActi).setVisibility(View.GONE);
                } else if (code == 300) {
                    int lastIndex = intent.getIntExtra("NUMBER", 0);
                    // Code 300 passes NUMBER, default 0, to MusicService.animateTheme as its index
                    // argument.
                    MusicService.animateTheme(findViewById(R.id.nav_view), null, getWindow(), lastIndex);
                } else if (code == 200) {
                    findViewById(R.id.nav_view).setBackgroundColor(getResources().getColor(R.color.bg_dark));
                    if (Build.VERSION.SDK_INT >= 21)
                        getWindow().setStatusBarColor(getResources().getColor(R.color.bg_dark_dark));
                } else if (code == 100) {
                    findViewById(R.id.nav_view).setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    if (Build.VERSION.SDK_INT >= 21)
                        getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
                }
            }
        };
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(timeupReceiver, new IntentFilter("timeup"));
    }

    private Bitmap loadShareBanner() {
        // Decoded again on every share. Nothing is cached.
        return BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.banner_banner_share);
    }

    /**
     * Marks the current screen in the drawer. All seven item views become fully transparent, then
     * the given view gets alpha 0.15. For example, CombosActivity passes view_soundcombos, leaving
     * only that item tinted.
     */
    public void changeViewAlphas(View view) {
        findViewById(R.id.view_home).setAlpha(0.0f);
        findViewById(R.id.view_sound).setAlpha(0.0f);
        findViewById(R.id.view_timer).setAlpha(0.0f);
        findViewById(R.id.view_soundcombos).setAlpha(0.0f);
        findViewById(R.id.view_settings).setAlpha(0.0f);
        findViewById(R.id.view_shop).setAlpha(0.0f);
        findViewById(R.id.view_opera).setAlpha(0.0f);
        view.setAlpha(0.15f);
    }

    public void shareApp() {
        // Message text from resources, followed by a store listing address built from this app's
        // package name.
        String shareText = getResources().getString(R.string.share_text_message_application) + "Download it here: https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();
        Bitmap letterhead = loadShareBanner();
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/png");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The banner is encoded to PNG in memory first. The write below copies these bytes to the
        // file.
        letterhead.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        try {
            // Fixed file name in the external storage root, so each share replaces the previous
            // image. createNewFile makes a file only if none exists, and FileOutputStream
            // truncates the file either way.
            File f = new File(Environment.getExternalStorageDirectory() + File.separator + "temporary_file123.png");
            f.createNewFile();
            FileOutputStream fo = new FileOutputStream(f);
            fo.write(bytes.toByteArray());
            fo.close();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Sharing Failed!", Toast.LENGTH_SHORT).show();
            // Any write failure ends here with a toast, before the chooser is shown.
            return;
        }
        share.putExtra(Intent.EXTRA_TEXT, shareText);
        try {
            // A content URI from the app's FileProvider, which the receiving app is allowed to read.
            share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(Environment.getExternalStorageDirectory() + File.separator + "temporary_file123.png")));
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (Exception e) {
            // If the URI cannot be made, the failure is only printed. The chooser still opens,
            // carrying the text but no image and no read grant.
            e.printStackTrace();
        }
        // The chooser is started for a result under request code 100.
        startActivityForResult(Intent.createChooser(share, "Share Using"), 100);
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press and only closes. Otherwise default back handling
        // runs.
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    public void onClickButton(View view) {
        // The drawer is closed first, so a tap leaves it closed even when no navigation follows.
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        // Built before the switch so the delayed runnables below can pass it. Each tap replaces
        // it.
        if (Build.VERSION.SDK_INT >= 21)
            transitionOptions = ActivityOptions.makeSceneTransitionAnimation(this).toBundle();
        switch (view.getId()) {
            // Each case follows one pattern. If MusicService.mode already equals the target's
            // value, nothing happens; otherwise, after 200 ms, the mode is set and the target
            // starts. Values used: 1 MainActivity, 2 SoundComboActivity, 3 TimerActivity, 4
            // CombosActivity, 5 SettingsActivity, 6 GetPremiumActivity, 7 OperaActivity. For
            // example, on CombosActivity mode is 4, so tapping view_soundcombos does nothing.
            case R.id.view_opera:
                if (MusicService.mode != 7) {
                    // The Handler is created on the main thread, so the runnable runs there after
                    // the delay. Mode changes only when the runnable runs, not at tap time.
                    new Handler().postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // Mode is set before startActivity, so it already matches the
                                    // target before that activity's own lifecycle runs.
                                    MusicService.mode = 7;
                                    if (Build.VERSION.SDK_INT >= 21) {
                                        startActivity(new Intent(getApplicationContext(), OperaActivity.class), transitionOptions);
                                    } else {
                                        startActivity(new Intent(getApplicationContext(), OperaActivity.class));
                                    }
                                }
                            },
                            200);
                }
                break;
            case R.id.view_home:
                if (MusicService.mode != 1) {
                    new Handler().postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    MusicService.mode = 1;
                                    if (Build.VERSION.SDK_INT >= 21) {
                                        startActivity(new Intent(getApplicationContext(), MainActivity.class), transitionOptions);
                                    } else {
                                        startActivity(new Intent(getApplicationContext(), MainActivity.class));
                                    }
                                }
                            },
                            200);
                }
                break;
            case R.id.view_soundcombos:
                if (MusicService.mode != 4) {
                    new Handler().postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    MusicService.mode = 4;
                                    if (Build.VERSION.SDK_INT >= 21) {
                                        startActivity(new Intent(getApplicationContext(), CombosActivity.class), transitionOptions);
                                    } else {
                                        startActivity(new Intent(getApplicationContext(), CombosActivity.class));
                                    }
                                }
                            },
                            200);
                }
                break;
            case R.id.view_sound:
                if (MusicService.mode != 2) {
                    new Handler().postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    MusicService.mode = 2;
                                    if (Build.VERSION.SDK_INT >= 21) {
                                        startActivity(new Intent(getApplicationContext(), SoundComboActivity.class), transitionOptions);
                                    } else {
                                        startActivity(new Intent(getApplicationContext(), SoundComboActivity.class));
                                    }
                                }
                            },
                            200);
                }
                break;
            case R.id.view_settings:
                if (MusicService.mode != 5) {
                    new Handler().postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    MusicService.mode = 5;
                                    if (Build.VERSION.SDK_INT >= 21) {
                                        startActivity(new Intent(getApplicationContext(), SettingsActivity.class), transitionOptions);
                                    } else {
                                        startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
                                    }
                                }
                            },
                            200);
                }
                break;
            case R.id.view_shop:
                if (MusicService.mode != 6) {
                    new Handler().postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    MusicService.mode = 6;
                                    if (Build.VERSION.SDK_INT >= 21) {
                                        startActivity(new Intent(getApplicationContext(), GetPremiumActivity.class), transitionOptions);
                                    } else {
                                        startActivity(new Intent(getApplicationContext(), GetPremiumActivity.class));
                                    }
                                }
                            },
                            200);
                }
                break;
            case R.id.view_timer:
                if (MusicService.mode != 3) {
                    new Handler().postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    MusicService.mode = 3;
                                    if (Build.VERSION.SDK_INT >= 21) {
                                        startActivity(new Intent(getApplicationContext(), TimerActivity.class), transitionOptions);
                                    } else {
                                        startActivity(new Intent(getApplicationContext(), TimerActivity.class));
                                    }
                                }
                            },
                            200);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses build on this layout. CombosActivity inflates its own layout into
        // cnstrnt_drawer after calling super.onCreate.
        setContentView(R.layout.activity_drawer);
        final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // No toolbar is passed. The toggle is added as a drawer listener, and syncState matches
        // its indicator to the drawer's current open or closed state.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, null, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
        // Premium users get a different drawer icon and version label.
        if(MusicService.isInappPurchased()){
            ((ImageView)findViewById(R.id.img_drawer_meditate)).setImageDrawable(getResources().getDrawable(R.drawable.ic_artificial_intelligence));
            ((TextView)findViewById(R.id.txt_drawer_versionIdentifier)).setText("PREMIUM VERSION");
        }
        System.out.println("====================================================="+MusicService.meditationPlaying);
        System.out.println("====================================================="+MusicService.ambientPlaying);

        // The stop-all button is visible while either the ambient or the meditation flag is set.
        // onResume repeats this check.
        if (MusicService.ambientPlaying || MusicService.meditationPlaying) {
            findViewById(R.id.btn_stop_all_music_drawerActi).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btn_stop_all_music_drawerActi).setVisibility(View.GONE);
        }
        // Each navigation item forwards to onClickButton, which picks the target from the view id.
        findViewById(R.id.view_sound).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickButton(view);
            }
        });
        findViewById(R.id.view_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickButton(view);
            }
        });
        findViewById(R.id.view_soundcombos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickButton(view);
            }
        });
        findViewById(R.id.view_timer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickButton(view);
            }
        });
        findViewById(R.id.view_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickButton(view);
            }
        });
        findViewById(R.id.view_shop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickButton(view);
            }
        });
        findViewById(R.id.view_opera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickButton(view);
            }
        });
        findViewById(R.id.view_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On API 23 and later, a runtime check decides between sharing now and asking for
                // storage permissions. Below 23, shareApp runs at once.
                if (Build.VERSION.SDK_INT >= 23) {
                    int permissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(),
                            Manifest.permission_group.STORAGE);
                    if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                        shareApp();
                    } else {
                        // Both storage permissions are requested under code 2500. The answer
                        // arrives in onRequestPermissionsResult.
                        String[] permission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE};
                        ActivityCompat.requestPermissions(DrawerActivity.this,
                                permission, 2500);
                    }
                } else {
                    shareApp();
                }
            }
        });
        findViewById(R.id.btn_stop_all_music_drawerActi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only while visible, so a tap after hiding does nothing. Playback stops,
                // the button hides, and notification 123 is cancelled. cancel needs the same id
                // the notification was posted with.
                if (view.getVisibility() == View.VISIBLE) {
                    MusicService.stopAll();
                    view.setVisibility(View.GONE);
                    MusicService.notificationManager.cancel(123);
                    MusicService.notificationShown = false;
                }
            }
        });
        // colorIndex must be a valid index into both color arrays.
        if (MusicService.isColorChanging) {
            // Applied before the SECONDS check below, so that check wins when both hold.
            findViewById(R.id.nav_view).setBackgroundColor(getResources().getColor(MusicService.backgroundColors[MusicService.colorIndex]));
            if (Build.VERSION.SDK_INT >= 21)
                getWindow().setStatusBarColor(getResources().getColor(MusicService.statusBarColors[MusicService.colorIndex]));
        }
        // When the stored SECONDS preference is exactly 450, the dark colors replace whatever was
        // set above. A missing value reads as 0.
        if (NoiseApplication.getAppPreferences().getInt("SECONDS", 0) == 450) {
            findViewById(R.id.nav_view).setBackgroundColor(getResources().getColor(R.color.bg_dark));
            if (Build.VERSION.SDK_INT >= 21)
                getWindow().setStatusBarColor(getResources().getColor(R.color.bg_dark_dark));
        }
        // Registered once per onCreate and removed in onDestroy. CombosActivity adds its own
        // receiver for the same action.
        registerTimeupReceiver();
    }

    @Override
    protected void onDestroy() {
        // Removes the receiver registered in onCreate. Each class keeps its receiver in its own
        // private field, so CombosActivity removes its receiver separately.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(timeupReceiver);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result, write storage, is checked. Any other request code, or an empty
        // result array such as an interrupted request gives, falls through to the failure toast.
        if (requestCode == 2500 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            shareApp();
        } else {
            Toast.makeText(this, "Sharing Failed! Allow Permission!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecked each time the screen returns, since playback may have started or stopped while
        // it was away.
        if (MusicService.ambientPlaying || MusicService.meditationPlaying) {
            findViewById(R.id.btn_stop_all_music_drawerActi).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btn_stop_all_music_drawerActi).setVisibility(View.GONE);
        }
    }
}
