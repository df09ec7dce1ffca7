/*
 * Application subclass overriding onCreate with an empty body.
 */
package wellebex.projectftwo;

import android.app.Application;

public class YandexApp extends Application {
    @Override
    public void onCreate() {
    }
}
