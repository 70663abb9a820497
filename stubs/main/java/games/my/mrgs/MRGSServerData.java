/*
 * Stand-in for MRGS's MRGSServerData (games.my.mrgs, MRGS core): only its delegate interface is used.
 */
package games.my.mrgs;

public final class MRGSServerData {
    private MRGSServerData() {
    }

    public interface MRGSServerDataDelegate {
        void loadServerDataDidFinished(MRGSMap map);

        void loadPromoBannersDidFinished(MRGSMap map);
    }
}
