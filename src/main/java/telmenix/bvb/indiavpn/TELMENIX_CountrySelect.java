/*
 * Lists the distinct VPN countries from the bundled SQLite database and opens TELMENIX_OnlineList
 * for the chosen one, passing its name as the "country" extra. onCreate prepares the database
 * copy, reads one country and thumb per row into a sorted map, hands the map to
 * TELMENIX_Ad_Country, and then closes the cursor and the helper. onResume shows a header with the
 * connected server's country and thumbnail when one is set, and tapping it opens that country's
 * list.
 */
package telmenix.bvb.indiavpn;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import telmenix.bvb.indiavpn.InterFol.TELMENIX_OnMyCommonItem;
import telmenix.bvb.indiavpn.Online.AdFolder.TELMENIX_Ad_Country;
import telmenix.bvb.indiavpn.Online.TELMENIX_OnlineList;

import com.bumptech.glide.Glide;

import java.util.Map;
import java.util.TreeMap;

public class TELMENIX_CountrySelect extends AppCompatActivity {

    Context cn = this;
    RecyclerView recyclerView;
    TELMENIX_DataBaseHelper db;
    /**
     * TreeMap keeps the country names in natural String order for the adapter; a repeated name
     * keeps the last thumb read.
     */
    Map<String, String> allcountry = new TreeMap<>();

    LinearLayout layconnected, layselected;
    ImageView imgthumb, setdone;
    TextView setcountry, text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.telmenix_country_select);

        db = new TELMENIX_DataBaseHelper(cn);
        // createDatabase copies the asset on first run; a failure here is only printed, so the
        // query below still runs on whatever file exists.
        try {
            db.createDatabase();
            db.openDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }

        init();
        resize();
        click();

        Cursor c1 = db.getAllVpnCountry();
        if (c1.moveToFirst()) {
            do {
                // Column 0 is country and column 1 is thumb, following the projection order in
                // getAllVpnCountry.
                String countryname = c1.getString(0);
                String thumb = c1.getString(1);
                allcountry.put(countryname, thumb);
            } while (c1.moveToNext());

            // The adapter is built only when at least one row exists; with no rows the list stays
            // empty and a toast asks for a restart.
            TELMENIX_Ad_Country serveradapter = new TELMENIX_Ad_Country(cn, allcountry, new TELMENIX_OnMyCommonItem() {
                @Override
                public void OnMyClick1(int pos, Object obj) {
                    // The adapter hands back the country name as obj, and that name becomes the
                    // extra OnlineList filters by.
                    String countryname = (String) obj;
                    startActivity(new Intent(cn, TELMENIX_OnlineList.class).putExtra("country", countryname));
                }

                @Override
                public void OnMyClick2(int pos, Object obj) {
                }
            });
            recyclerView.setAdapter(serveradapter);
        } else {
            TELMENIX_MyUtils.ToastLog(cn, "Please Restart TELMENIX_App.");
        }
        // Closing here is fine for the list, because the rows were already copied into allcountry.
        c1.close();
        db.close();

    }

    private void click() {
        layselected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The connected server is read when the header is tapped, not when the listener is
                // attached.
                String countryname = TELMENIX_MyUtils.myConnectedServer.getCountry();
                startActivity(new Intent(cn, TELMENIX_OnlineList.class).putExtra("country", countryname));
            }
        });
    }

    private void resize() {

        int w = cn.getResources().getDisplayMetrics().widthPixels;
        // Uses the same 1080-pixel design scale; on a 1440 px screen, 1440*972/1080 gives 1296,
        // and this one params object is shared by layconnected and text.
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(w * 972 / 1080, LinearLayout.LayoutParams.WRAP_CONTENT);
        layconnected.setLayoutParams(params1);
        text.setLayoutParams(params1);

        LinearLayout.LayoutParams params = TELMENIX_MyUtils.getParamsL(cn, 972, 156);
        layselected.setLayoutParams(params);

        LinearLayout.LayoutParams params2 = TELMENIX_MyUtils.getParamsLSquare(cn, 105);
        imgthumb.setLayoutParams(params2);

        LinearLayout.LayoutParams params3 = TELMENIX_MyUtils.getParamsLSquare(cn, 90);
        setdone.setLayoutParams(params3);

    }

    private void init() {
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(cn, RecyclerView.VERTICAL, false));

        layconnected = findViewById(R.id.layconnected);
        imgthumb = findViewById(R.id.imgthumb);
        layselected = findViewById(R.id.layselected);
        setdone = findViewById(R.id.setdone);
        setcountry = findViewById(R.id.setcountry);
        text = findViewById(R.id.text);

        TextView tx = findViewById(R.id.settitle);
        tx.setText("SELECT COUNTRY");

        ImageView img_back = findViewById(R.id.btnback);
        LinearLayout.LayoutParams params = TELMENIX_MyUtils.getParamsLSquare(cn, 90);
        img_back.setLayoutParams(params);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume runs after onCreate and on every return, so the header reflects a connection
        // made on another screen.
        if (TELMENIX_MyUtils.myConnectedServer != null) {
            layconnected.setVisibility(View.VISIBLE);
            setcountry.setText(TELMENIX_MyUtils.myConnectedServer.getCountry());
            Glide.with(cn).load(TELMENIX_MyUtils.myConnectedServer.getThumb()).into(imgthumb);
        } else {
            layconnected.setVisibility(View.GONE);
        }

    }
}
