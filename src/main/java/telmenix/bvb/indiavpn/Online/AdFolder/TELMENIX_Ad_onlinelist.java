/*
 * Backs both the server list and the bookmark list from one layout. Rows are drawn from shown,
 * which starts empty and is replaced either by setvalue, with a copy of allvpn, or by the filter,
 * with the servers of allvpn that match the search text. The caller fills or changes allvpn and
 * then calls setvalue; until then the list shows nothing. Row taps go to OnMyClick1 and delete
 * taps to OnMyClick2, each with the row's position in shown and its server.
 */
package telmenix.bvb.indiavpn.Online.AdFolder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import telmenix.bvb.indiavpn.InterFol.TELMENIX_OnMyCommonItem;
import telmenix.bvb.indiavpn.Online.ModelFolder.TELMENIX_ServerBase;
import telmenix.bvb.indiavpn.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Lists the servers of the caller's list (a reference, not a copy) with flag, IP and country.
 * setvalue shows the list's current contents; the filter shows the matching part of it.
 */
public class TELMENIX_Ad_onlinelist extends RecyclerView.Adapter<TELMENIX_Ad_onlinelist.Holder> implements Filterable {

    Context cn;
    ArrayList<TELMENIX_ServerBase> allvpn;
    /**
     * These are the rows on screen; because shown starts empty, getItemCount is 0 until the first
     * setvalue or filter result.
     */
    ArrayList<TELMENIX_ServerBase> shown = new ArrayList<>();
    Boolean isbookmark;
    TELMENIX_OnMyCommonItem onMyCommonItem;

    public TELMENIX_Ad_onlinelist(Context cn, ArrayList<TELMENIX_ServerBase> allvpn, Boolean isbookmark, TELMENIX_OnMyCommonItem onMyCommonItem) {
        this.cn = cn;
        this.allvpn = allvpn;
        this.isbookmark = isbookmark;
        this.onMyCommonItem = onMyCommonItem;
    }

    public void setvalue() {
        // The copy means later edits to allvpn don't change the rows until the next setvalue; it
        // also drops any filter result in force.
        shown = new ArrayList<>(allvpn);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(cn).inflate(R.layout.telmenix_ad_onlinelist, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        TELMENIX_ServerBase server = shown.get(position);
        Glide.with(cn).load(server.getThumb()).into(holder.imgflag);
        holder.setip.setText(server.getIp());
        holder.setcountry.setText(server.getCountry());
        // The position is into shown, so after filtering it differs from the server's place in
        // allvpn; that is why the server object is passed as well.
        holder.laymain.setOnClickListener(v -> onMyCommonItem.OnMyClick1(position, server));
        // Only the bookmark screen shows the delete button; on the server list it takes no space.
        holder.btndelete.setVisibility(isbookmark ? View.VISIBLE : View.GONE);
        holder.btndelete.setOnClickListener(v -> onMyCommonItem.OnMyClick2(position, server));
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String search = constraint.toString().toLowerCase(Locale.ROOT);
                ArrayList<TELMENIX_ServerBase> matches = new ArrayList<>();
                // The filter always searches the full allvpn, not the current rows, so shortening
                // the query widens the result again.
                for (TELMENIX_ServerBase server : allvpn) {
                    if (server.getIp().toLowerCase(Locale.ROOT).contains(search)
                            || server.getCountry().toLowerCase(Locale.ROOT).contains(search)) {
                        matches.add(server);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Filter runs performFiltering on a worker thread and this method on the UI
                // thread, so shown is only swapped here, where the adapter can be notified.
                shown = (ArrayList<TELMENIX_ServerBase>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    public class Holder extends RecyclerView.ViewHolder {

        LinearLayout laymain;
        ImageView imgflag;
        TextView setip, setcountry;
        Button btndelete;

        public Holder(@NonNull View itemView) {
            super(itemView);
            laymain = itemView.findViewById(R.id.laymain);
            imgflag = itemView.findViewById(R.id.imgflag);
            setip = itemView.findViewById(R.id.setip);
            setcountry = itemView.findViewById(R.id.setcountry);
            btndelete = itemView.findViewById(R.id.btndelete);
        }
    }
}
