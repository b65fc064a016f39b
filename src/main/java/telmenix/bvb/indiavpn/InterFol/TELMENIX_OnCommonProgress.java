/*
 * Callback that reports whether an operation succeeded, with a result object.
 */
package telmenix.bvb.indiavpn.InterFol;

public interface TELMENIX_OnCommonProgress {
    void OnComplete(Boolean success, Object obj);
}
