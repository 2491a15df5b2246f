/* Stand-in for androidx.core's ContentInfoCompat builder (served only as an AAR). */
package app.compat;

import android.net.Uri;
import android.os.Bundle;

public interface ContentBuilder {
    void setLinkUri(Uri linkUri);

    void setExtras(Bundle extras);

    ContentPayload build();
}
