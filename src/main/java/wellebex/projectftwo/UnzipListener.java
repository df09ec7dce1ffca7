/*
 * Single-method callback, onUnzipped, signalled after unzipping finishes, carrying no data.
 */
package wellebex.projectftwo;

public interface UnzipListener {

    void onUnzipped();

}
