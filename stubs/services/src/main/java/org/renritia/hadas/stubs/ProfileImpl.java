// Stands in for the external profile data service (ProfileService, port ProfilePort): it looks
// nicknames up in data/profiles.txt.
package org.renritia.hadas.stubs;

import java.util.List;

import javax.jws.WebService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.renritia.hadas.dataservices.stubs.profile.Profile;

@WebService(endpointInterface = "org.renritia.hadas.dataservices.stubs.profile.Profile",
        targetNamespace = "http://server.profiledataservice.hadas.renritia.org/",
        serviceName = "ProfileService", portName = "ProfilePort")
public class ProfileImpl implements Profile {

    private final List<String> profiles;

    ProfileImpl(List<String> profiles) {
        this.profiles = profiles;
    }

    /**
     * Returns the profiles with this nickname as a JSON array string, in file order.
     */
    @Override
    public String profile(String nickname) {
        JSONArray result = new JSONArray();
        for (String line : profiles) {
            JSONObject profile = new JSONObject(line);
            if (profile.getString("nickname").equals(nickname)) {
                result.put(profile);
            }
        }
        return result.toString();
    }
}
