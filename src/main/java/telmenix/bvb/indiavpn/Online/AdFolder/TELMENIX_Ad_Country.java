/*
 * Keeps the map's name-to-flag pairs as a list built once in the constructor, so list positions
 * stay fixed for the adapter's lifetime. Each row is inflated from telmenix_ad_country and bound
 * by position to one entry. A tap passes that position and the country name to the caller's
 * OnMyClick1.
 */
package telmenix.bvb.indiavpn.Online.AdFolder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import telmenix.bvb.indiavpn.InterFol.TELMENIX_OnMyCommonItem;
import telmenix.bvb.indiavpn.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Map;

/**
 * Lists countries, in the map's order, with their flags; a tap reports the country name.
 */
public class TELMENIX_Ad_Country extends RecyclerView.Adapter<TELMENIX_Ad_Country.Holder> {

    Context cn;
    ArrayList<Map.Entry<String, String>> allcountry;
    TELMENIX_OnMyCommonItem onMyCommonItem;

    public TELMENIX_Ad_Country(Context cn, Map<String, String> allcountry, TELMENIX_OnMyCommonItem onMyCommonItem) {
        this.cn = cn;
        // Only the entries present now are copied; countries added to or removed from the map
        // later are not seen until a new adapter is built.
        this.allcountry = new ArrayList<>(allcountry.entrySet());
        this.onMyCommonItem = onMyCommonItem;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(cn).inflate(R.layout.telmenix_ad_country, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Map.Entry<String, String> country = allcountry.get(position);
        // The map value is the flag source handed to Glide; the key is both the text shown and the
        // name reported on a tap.
        Glide.with(cn).load(country.getValue()).into(holder.imgflag);
        holder.setcountry.setText(country.getKey());
        // The listener captures the position and entry of this bind; when a recycled holder is
        // bound again, its listener is replaced.
        holder.laymain.setOnClickListener(v -> onMyCommonItem.OnMyClick1(position, country.getKey()));
    }

    @Override
    public int getItemCount() {
        return allcountry.size();
    }

    public class Holder extends RecyclerView.ViewHolder {

        LinearLayout laymain;
        ImageView imgflag;
        TextView setcountry;

        public Holder(@NonNull View itemView) {
            super(itemView);
            laymain = itemView.findViewById(R.id.laymain);
            imgflag = itemView.findViewById(R.id.imgflag);
            setcountry = itemView.findViewById(R.id.setcountry);
        }
    }
}
