package blog.auto.aol.Activity;

import com.quatador.mobile.privacy.PrivacyClient;

import java.util.HashMap;
import java.util.Map;

class MyPrivacyClient implements PrivacyClient {
    // This method is called by the privacy SDK to retrieve app specific user ids
    @Override
    public Map<String, String> getIdentifiers() {
        // A fresh empty map, so no app-specific ids are reported.
        return new HashMap<>();
    }
}
