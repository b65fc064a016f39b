/*
 * Plain mutable holder for one scraped server entry. Every field starts null and is set one at a
 * time through its setter, with no checks on the values.
 */
package telmenix.bvb.indiavpn.Online.ModelFolder;

/**
 * One server as scraped from the server-list page: flag, country, IP and config link.
 */
public class TELMENIX_OnlineMod {

    /**
     * The fields are package-private, so other classes in ModelFolder can also read them directly.
     */
    String thumb, country, ip, link, hostname;

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }
}
