/*
 * Shows a list of TELMENIX_ServerModel entries as rows, each with the server IP and long country
 * name. A tap anywhere on a row's main layout calls OnMyClick1 with the row position and the item
 * at that position. OnMyClick2 is never called from here.
 */
package telmenix.bvb.indiavpn.AdFolder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import telmenix.bvb.indiavpn.TELMENIX_ServerModel;
import telmenix.bvb.indiavpn.InterFol.TELMENIX_OnMyCommonItem;
import telmenix.bvb.indiavpn.R;

import java.util.ArrayList;

public class TELMENIX_Ad_VpnList extends RecyclerView.Adapter<TELMENIX_Ad_VpnList.Holder> {

    Context cn;
    /**
     * The empty list is replaced by the constructor argument, so the adapter reads the caller's
     * list object itself. Items the caller adds or removes change what getItemCount and binding
     * see.
     */
    ArrayList<TELMENIX_ServerModel> allvpn = new ArrayList<>();
    TELMENIX_OnMyCommonItem onMyCommonItem;

    public TELMENIX_Ad_VpnList(Context cn, ArrayList<TELMENIX_ServerModel> allvpn, TELMENIX_OnMyCommonItem onMyCommonItem) {
        this.cn = cn;
        this.allvpn = allvpn;
        this.onMyCommonItem = onMyCommonItem;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(cn).inflate(R.layout.telmenix_ad_vpnlist, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        TELMENIX_ServerModel model = allvpn.get(position);
        holder.setip.setText(model.getIp());
        holder.setcountry.setText(model.getCountryLong());

        // The position is captured when the row is bound, and the item is looked up again from the
        // list when the tap happens.
        holder.laymain.setOnClickListener(v -> {
            onMyCommonItem.OnMyClick1(position, allvpn.get(position));
        });
    }

    @Override
    public int getItemCount() {
        return allvpn.size();
    }

    public class Holder extends RecyclerView.ViewHolder {

        TextView setip, setcountry;
        LinearLayout laymain;

        public Holder(@NonNull View itemView) {
            super(itemView);

            // Each of these IDs must exist in telmenix_ad_vpnlist, or the field is null and
            // binding fails.
            laymain = itemView.findViewById(R.id.laymain);
            setip = itemView.findViewById(R.id.setip);
            setcountry = itemView.findViewById(R.id.setcountry);
        }
    }
}
