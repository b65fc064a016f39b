/*
 * Moves one server between screens through Parcelable. writeToParcel writes the id and then five
 * strings in a fixed order, the Parcel constructor reads them back in that same order, and CREATOR
 * is how Android rebuilds the object. The no-argument constructor and the setters build an
 * instance one field at a time, as TELMENIX_ServerModel does.
 */
package telmenix.bvb.indiavpn.Online.ModelFolder;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One server row of the Server or Bookmark table, handed between screens as the "server" extra.
 */
public class TELMENIX_ServerBase implements Parcelable {

    /**
     * The row id stays 0 until it is set, as for servers built in code.
     */
    int id;
    String ip, country, hostname, config, thumb;

    public TELMENIX_ServerBase() {
    }

    /**
     * The read order must match writeToParcel exactly; a new field has to be added at the same
     * place in both methods, or every later string comes back shifted.
     */
    protected TELMENIX_ServerBase(Parcel in) {
        id = in.readInt();
        ip = in.readString();
        country = in.readString();
        hostname = in.readString();
        config = in.readString();
        thumb = in.readString();
    }

    public static final Creator<TELMENIX_ServerBase> CREATOR = new Creator<TELMENIX_ServerBase>() {
        @Override
        public TELMENIX_ServerBase createFromParcel(Parcel in) {
            return new TELMENIX_ServerBase(in);
        }

        @Override
        public TELMENIX_ServerBase[] newArray(int size) {
            return new TELMENIX_ServerBase[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(ip);
        dest.writeString(country);
        dest.writeString(hostname);
        dest.writeString(config);
        dest.writeString(thumb);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
}
