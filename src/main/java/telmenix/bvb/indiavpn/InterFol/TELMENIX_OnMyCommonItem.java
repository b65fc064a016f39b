/*
 * Two row-action callbacks, each given a position and an item.
 */
package telmenix.bvb.indiavpn.InterFol;

public interface TELMENIX_OnMyCommonItem {
    void OnMyClick1(int pos, Object obj);

    void OnMyClick2(int pos, Object obj);
}
