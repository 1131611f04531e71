package com.app.tbmukt.realmbean;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.app.tbmukt.Host;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Server arrays kept through RealmController, read back by the screens' own queries. */
@RunWith(RobolectricTestRunner.class)
public class RealmControllerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final RealmController controller = new RealmController();

    @Before
    public void setUp() {
        // Each test starts from an empty store, so the counts below see only the rows this test
        // saves.
        controller.clearRealm(context);
    }

    @Test
    public void serverArrayIsStoredAndReadBackWithItsUpsert() {
        // Two villages share the name Arera in different blocks, which is what the distinct query
        // below has to fold into one.
        controller.saveVillageResponse("[{\"id\":\"v1\",\"villageName\":\"Nazirabad\",\"blockId\":\"b1\"},"
                + "{\"id\":\"v2\",\"villageName\":\"Arera\",\"blockId\":\"b1\"},"
                + "{\"id\":\"v3\",\"villageName\":\"Arera\",\"blockId\":\"b2\"}]");
        // the next download renames v1 and adds v4
        controller.saveVillageResponse("[{\"id\":\"v1\",\"villageName\":\"Kolar\",\"blockId\":\"b1\"},"
                + "{\"id\":\"v4\",\"villageName\":\"Bairagarh\",\"blockId\":\"b2\"}]");
        controller.savePatientResponse("[{\"id\":\"p1\",\"firstName\":\"Kamla\",\"villageId\":\"v1\",\"age\":40}]");

        Realm realm = Realm.getDefaultInstance();
        try {
            // Four, not five: v1 is replaced by its id rather than added, v4 is new, and v2 and v3
            // stay although the second array leaves them out.
            assertEquals(4, realm.where(RealmVillage.class).count());
            // RegistrationActivity: the villages of the chosen block, by name
            assertEquals(Arrays.asList("Arera", "Kolar"),
                    names(realm.where(RealmVillage.class).equalTo("blockId", "b1").sort("villageName").findAll()));
            // RegFormActivity and FormActivity: each village name once, by name
            assertEquals(Arrays.asList("Arera", "Bairagarh", "Kolar"),
                    names(realm.where(RealmVillage.class).sort("villageName").distinct("villageName").findAll()));
            // HomeFragment's card: the patient's village looked up in the stored villages
            RealmPatient patient = realm.where(RealmPatient.class).equalTo("id", "p1").findFirst();
            // The lookup goes by the village id, so it sees the rename of v1 from the second
            // download.
            assertEquals("Kolar", patient.getVillageName(patient.getVillageId()));
        } finally {
            realm.close();
        }

        // the login screens' clearRealm leaves nothing of the previous user
        controller.clearRealm(context);
        assertEquals(0, Host.count(RealmVillage.class) + Host.count(RealmPatient.class));
    }

    @Test
    public void malformedArrayLeavesNothingStored() {
        controller.saveBlockResponse(context, "[{\"id\":\"b1\",\"blockName\":\"Berasia\",\"districtId\":\"d1\"}]");
        // a row without its id: the whole array is dropped, also the change to b1 before it
        controller.saveBlockResponse(context, "[{\"id\":\"b1\",\"blockName\":\"Renamed\"},{\"blockName\":\"No id\"}]");

        Realm realm = Realm.getDefaultInstance();
        try {
            // Berasia, not Renamed: the update to b1 was dropped together with the bad row after
            // it.
            assertEquals(Arrays.asList("Berasia"), names(realm.where(RealmBlock.class).findAll()));
        } finally {
            realm.close();
        }
    }

    private static List<String> names(List<?> rows) {
        List<String> names = new ArrayList<>();
        for (Object row : rows) {
            // Only villages and blocks are handled; any other row type throws a
            // ClassCastException.
            names.add(row instanceof RealmVillage ? ((RealmVillage) row).getVillageName() : ((RealmBlock) row).getBlockName());
        }
        return names;
    }
}
