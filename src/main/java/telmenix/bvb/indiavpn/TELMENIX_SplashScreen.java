/*
 * Shows an animated GIF splash and, after five seconds, opens TELMENIX_MainActivity and finishes
 * itself. The delayed Runnable is posted on a Handler and removed on back press or destruction, so
 * leaving early does not start the main screen later.
 */
package telmenix.bvb.indiavpn;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class TELMENIX_SplashScreen extends AppCompatActivity {

    Context cn = this;
    ImageView setgif;
    Handler handler;
    Runnable runnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.telmenix_splash_screen);
        init();
        resize();

        // Both listener methods return false, so Glide still puts the GIF into setgif itself or
        // applies its failure handling.
        Glide.with(cn)
            .asGif()
            .load(R.drawable.splashm)
                .listener(new RequestListener<GifDrawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                }) .into(setgif);



            runnable = new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(cn,TELMENIX_MainActivity.class));
                finish();
            }
        };
        handler=new Handler();
        // Handler() binds to the looper of the thread it is created on, here the main thread, so
        // the launch runs there after 5000 ms.
        handler.postDelayed(runnable,5000);


    }

    private void resize() {
        LinearLayout.LayoutParams params = TELMENIX_MyUtils.getParamsLSquareH(cn, 546);
        setgif.setLayoutParams(params);

    }

    private void init() {
        setgif = findViewById(R.id.setgif);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // A recreated splash screen posts its own delay, so this one's must not fire as well.
        if (handler!=null) handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Removing the pending launch means pressing back closes the splash without opening the
        // main screen afterwards.
        if (handler!=null) handler.removeCallbacks(runnable);
        super.onBackPressed();
    }
}
