/*
 * Stores server JSON responses and locally submitted forms in the default Realm, and tracks which
 * patient and NCD input records still need syncing. Each save method opens its own Realm instance,
 * parses the string into a JSONArray or JSONObject, and upserts it by primary key with a
 * createOrUpdate...FromJson call inside one write transaction. It commits only when no exception
 * was thrown, cancels otherwise, and always closes the instance. The isSync and isUpdate flags
 * written by the submit and sync methods are what isAnySyncPending and the two private delete
 * helpers later query. No state is held between calls.
 */
package com.app.tbmukt.realmbean;

import android.content.Context;
import android.util.Log;

import com.app.tbmukt.util.SharePrefUtil;
import com.app.tbmukt.util.Utility;

import io.realm.Realm;
import io.realm.RealmResults;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has no fields, so a fresh instance per call behaves the same as a shared one;
 * saveSyncNCDInputResponse relies on this when it creates one internally.
 */
public class RealmController
{
    /**
     * Deletes every stored object of every class, so the next user starts with an empty Realm.
     * The context argument is unused.
     */
    public void clearRealm(Context context)
    {
        // The instance is reference counted per thread, so the close below must pair with this
        // call even though deleteAll has already been committed.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.deleteAll();
        realm.commitTransaction();
        realm.close();
    }


    /**
     * Parses responseString as a JSON array and upserts each element as a RealmState row. A null
     * string does nothing. A malformed string, or any element that fails to import, cancels the
     * transaction, so none of the array is stored.
     */
    public void saveStatesResponse(Context context, String responseString)
    {
        if(responseString!=null)
        {
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            // Set only in the catch block, so that the finally block commits only when the parse
            // and the import both succeeded.
            boolean canceled = false;
            try
            {
                JSONArray array = new JSONArray(responseString);
                realm.createOrUpdateAllFromJson(RealmState.class, array);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // cancelTransaction throws when no transaction is open, so it is guarded by this
                // check.
                if (realm.isInTransaction())
                {
                    realm.cancelTransaction();
                    canceled = true;
                }
            }
            finally
            {
                if (!canceled)
                {
                    if (realm.isInTransaction())
                    {
                        realm.commitTransaction();
                    }
                }
                // Runs on both the success and failure paths, so each getDefaultInstance call is
                // matched by exactly one close.
                realm.close();
            }
        }
    }

    /**
     * Same all-or-nothing array upsert as saveStatesResponse, writing RealmDistrict rows keyed by
     * their id field.
     */
    public void saveDistrictResponse(Context context, String responseString)
    {
        if(responseString!=null)
        {
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            boolean canceled = false;
            try
            {
                JSONArray array = new JSONArray(responseString);
                realm.createOrUpdateAllFromJson(RealmDistrict.class, array);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                if (realm.isInTransaction())
                {
                    realm.cancelTransaction();
                    canceled = true;
                }
            }
            finally
            {
                if (!canceled)
                {
                    if (realm.isInTransaction())
                    {
                        realm.commitTransaction();
                    }
                }
                realm.close();
            }
        }
    }

    /**
     * Same all-or-nothing array upsert as saveStatesResponse, writing RealmBlock rows.
     */
    public void saveBlockResponse(Context context, String responseString)
    {
        if(responseString!=null)
        {
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            boolean canceled = false;
            try
            {
                JSONArray array = new JSONArray(responseString);
                realm.createOrUpdateAllFromJson(RealmBlock.class, array);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                if (realm.isInTransaction())
                {
                    realm.cancelTransaction();
                    canceled = true;
                }
            }
            finally
            {
                if (!canceled)
                {
                    if (realm.isInTransaction())
                    {
                        realm.commitTransaction();
                    }
                }
                realm.close();
            }
        }
    }

    /**
     * Same all-or-nothing array upsert as saveStatesResponse, writing RealmFacility rows.
     */
    public void saveFacilityResponse(Context context, String responseString)
    {
        if(responseString!=null)
        {
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            boolean canceled = false;
            try
            {
                JSONArray array = new JSONArray(responseString);
                realm.createOrUpdateAllFromJson(RealmFacility.class, array);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                if (realm.isInTransaction())
                {
                    realm.cancelTransaction();
                    canceled = true;
                }
            }
            finally
            {
                if (!canceled)
                {
                    if (realm.isInTransaction())
                    {
                        realm.commitTransaction();
                    }
                }
                realm.close();
            }
        }
    }

    /**
     * Same all-or-nothing array upsert as saveStatesResponse, writing RealmContactUs rows.
     */
    public void saveContactUsListResponse(Context context, String responseString)
    {
        if(responseString!=null)
        {
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            boolean canceled = false;
            try
            {
                JSONArray array = new JSONArray(responseString);
                realm.createOrUpdateAllFromJson(RealmContactUs.class, array);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                if (realm.isInTransaction())
                {
                    realm.cancelTransaction();
                    canceled = true;
                }
            }
            finally
            {
                if (!canceled)
                {
                    if (realm.isInTransaction())
                    {
                        realm.commitTransaction();
                    }
                }
                realm.close();
            }
        }
    }

    /**
     * Same all-or-nothing array upsert as saveStatesResponse, writing RealmForm rows.
     */
    public void saveFormResponse(Context context,String responseString)
    {
        if(responseString!=null)
        {
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            boolean canceled = false;
            try
            {
                 JSONArray array = new JSONArray(responseString);
                realm.createOrUpdateAllFromJson(RealmForm.class, array);

            }
            catch (Exception e)
            {
                e.printStackTrace();
                if (realm.isInTransaction())
                {
                    realm.cancelTransaction();
                    canceled = true;
                }
            }
            finally
            {
                if (!canceled)
                {
                    if (realm.isInTransaction())
                    {
                        realm.commitTransaction();
                    }
                }
                realm.close();
            }
        }
    }


   /**
    * Stores the array as RealmFormSection rows; the question data is kept as elements of that
    * class and no other class is written.
    */
   public void saveQuestionResponse(Context context,String responseString)
    {
        if(responseString!=null)
        {
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            boolean canceled = false;
            try
            {
                JSONArray array = new JSONArray(responseString);
                realm.createOrUpdateAllFromJson(RealmFormSection.class, array);

            }
            catch (Exception e)
            {
                e.printStackTrace();
                if (realm.isInTransaction())
                {
                    realm.cancelTransaction();
                    canceled = true;
                }
            }
            finally
            {
                if (!canceled)
                {
                    if (realm.isInTransaction())
                    {
                        realm.commitTransaction();
                    }
                }
                realm.close();
            }
        }
    }



    /**
     * Expects a single JSON object, not an array, and upserts it as one RealmUserRegistration row.
     * A null string does nothing, and a parse failure cancels the transaction.
     */
    public void saveUserRegistrationDetails(String data)
    {
        if(data!=null)
        {
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            boolean canceled = false;
            try
            {
                realm.createOrUpdateObjectFromJson(RealmUserRegistration.class,data);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                if (realm.isInTransaction())
                {
                    realm.cancelTransaction();
                    canceled = true;
                }
            }
            finally
            {
                if (!canceled)
                {
                    if (realm.isInTransaction())
                    {
                        realm.commitTransaction();
                    }
                }
                realm.close();
            }
        }
    }




    /**
     * Unlike the other single-object saves this one has no null check. It passes the parsed object
     * to SharePrefUtil.saveUserInfo before the Realm write, so if the upsert then fails and the
     * transaction is cancelled, that preference call has already run and is not undone here.
     */
    public void saveUserResponse(Context context, String responseString)
    {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        boolean canceled = false;
        try
        {
            JSONObject object = new JSONObject(responseString);
            SharePrefUtil.saveUserInfo(context, object);

            realm.createOrUpdateObjectFromJson(RealmUser.class, object);
        }
        catch (Exception e)
        {
            if (realm.isInTransaction())
            {
                realm.cancelTransaction();
                canceled = true;
            }
            Utility.catchException(e);
        }
        finally
        {
            if (!canceled)
            {
                if (realm.isInTransaction())
                {
                    realm.commitTransaction();
                }
            }
            realm.close();
        }
    }

    /**
     * All-or-nothing array upsert of RealmNCDInputForm rows from a server response. It sets no
     * sync flags, so each row keeps whatever isSync and isUpdate values the JSON carries.
     */
    public void saveNCDInputResponse(String responseString)
    {
        if(responseString!=null)
        {
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            boolean canceled = false;
            try
            {
                JSONArray array = new JSONArray(responseString);
                realm.createOrUpdateAllFromJson(RealmNCDInputForm.class, array);
            }
            catch (Exception e)
            {
                if (realm.isInTransaction())
                {
                    realm.cancelTransaction();
                    canceled = true;
                }
                Utility.catchException(e);
            }
            finally
            {
                if (!canceled)
                {
                    if (realm.isInTransaction())
                    {
                        realm.commitTransaction();
                    }
                }
                realm.close();
            }
        }
    }
  /**
   * Saves one NCD input form after tagging it with a sync flag. The JSON is parsed before the
   * transaction begins, so malformed data throws while no transaction is open and nothing is
   * written.
   */
  public void saveFormNCDInputResponse(String data,boolean isUpdate)
    {
        Realm realm = Realm.getDefaultInstance();
        try
        {
            JSONObject obj = new JSONObject(data);
            realm.beginTransaction();
            // Updated records are flagged for update, new ones as already synced
            if(isUpdate){
                // Only the flag named here is put into the object, so the upsert leaves the other
                // flag on an existing row as it was.
                obj.put("isUpdate",true);
            }
            else{
                obj.put("isSync",true);
            }

            // No canceled flag is needed: after the catch cancels, isInTransaction is false, so
            // the finally block skips the commit.
            realm.createOrUpdateObjectFromJson(RealmNCDInputForm.class, obj);
        }
        catch (Exception e)
        {
            if (realm.isInTransaction())
            {
                realm.cancelTransaction();

            }
        }
        finally
        {
            if (realm.isInTransaction())
            {
                realm.commitTransaction();

            }
            realm.close();
        }
    }



    /**
     * Saves one registration form as a RealmPatient row. When Utility.isValidString accepts
     * patientId, the row is marked isUpdate; otherwise it is marked isSync. As in
     * saveFormNCDInputResponse, parsing happens before the transaction, and the finally block
     * commits only if the catch block did not cancel.
     */
    public void saveRegisterationFormSubmit(String data,String patientId)
    {
        Realm realm = Realm.getDefaultInstance();
        try
        {
            JSONObject obj = new JSONObject(data);
            realm.beginTransaction();
            if(Utility.isValidString(patientId)){
                obj.put("isUpdate",true);
            }
            else{
                obj.put("isSync",true);
            }

                realm.createOrUpdateObjectFromJson(RealmPatient.class, obj);


        }
        catch (Exception e)
        {
            if (realm.isInTransaction())
            {
                realm.cancelTransaction();

            }
            Utility.catchException(e);
        }
        finally
        {
            if (realm.isInTransaction())
            {
                realm.commitTransaction();

            }

            realm.close();
        }
    }


    /**
     * All-or-nothing array upsert of RealmPatient rows. It adds no sync flags, unlike
     * saveSyncPatientResponse.
     */
    public void savePatientResponse(String responseString)
    {
        if(responseString!=null)
        {
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            boolean canceled = false;
            try
            {
                JSONArray array = new JSONArray(responseString);
                realm.createOrUpdateAllFromJson(RealmPatient.class, array);
            }
            catch (Exception e)
            {
                if (realm.isInTransaction())
                {
                    realm.cancelTransaction();
                    canceled = true;
                }
                Utility.catchException(e);
            }
            finally
            {
                if (!canceled)
                {
                    if (realm.isInTransaction())
                    {
                        realm.commitTransaction();
                    }
                }
                realm.close();
            }
        }
    }

    /**
     * Same pattern as savePatientResponse, applied to RealmVillage rows.
     */
    public void saveVillageResponse(String responseString)
    {
        if(responseString!=null)
        {
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            boolean canceled = false;
            try
            {
                JSONArray array = new JSONArray(responseString);
                realm.createOrUpdateAllFromJson(RealmVillage.class, array);
            }
            catch (Exception e)
            {
                if (realm.isInTransaction())
                {
                    realm.cancelTransaction();
                    canceled = true;
                }
                Utility.catchException(e);
            }
            finally
            {
                if (!canceled)
                {
                    if (realm.isInTransaction())
                    {
                        realm.commitTransaction();
                    }
                }
                realm.close();
            }
        }
    }

    /**
     * Removes every RealmPatient whose isSync is false. deleteAllFromRealm needs an open write
     * transaction, and this helper opens none of its own. Its only caller,
     * saveSyncPatientResponse, calls it while that method's transaction on the same thread is
     * still active, and the deletions are committed with that transaction.
     */
    private void deletePatients() {
        Realm realm  = Realm.getDefaultInstance();
        try {
            RealmResults<RealmPatient> realmResults = realm.where(RealmPatient.class).equalTo("isSync",false).findAll();
            if(realmResults!=null && realmResults.size()>0)
            {
                realmResults.deleteAllFromRealm();
            }

        } catch (Exception e) {
            Utility.catchException(e);
        } finally {
            realm.close();
        }
    }

    /**
     * Returns true when any of four queries matches. The first two find NCD input forms and
     * patients with isSync false. The last two find rows with isSync true and isUpdate false, so a
     * synced row counts as pending unless it is also flagged isUpdate. Any exception is handed to
     * Utility.catchException and the method returns false.
     */
    public boolean isAnySyncPending(Context context) {
        boolean isSyncPending = false;
        Realm realm = Realm.getDefaultInstance();
        try {


            RealmResults<RealmNCDInputForm> ncdInputUnsyncedForms = realm.where(RealmNCDInputForm.class).equalTo("isSync", false).findAll();
            RealmResults<RealmPatient> realmPatientUnsyncedForms = realm.where(RealmPatient.class).equalTo("isSync", false).findAll();
            RealmResults<RealmPatient> realmPatientUnsyncedUpdateForms = realm.where(RealmPatient.class).equalTo("isSync", true).equalTo("isUpdate", false).findAll();
            RealmResults<RealmNCDInputForm> realmNCDInputUnsyncedUpdateForms = realm.where(RealmNCDInputForm.class).equalTo("isSync", true).equalTo("isUpdate", false).findAll();

            if((realmPatientUnsyncedForms!=null && realmPatientUnsyncedForms.size()>0) || (ncdInputUnsyncedForms!=null && ncdInputUnsyncedForms.size()>0) || (realmPatientUnsyncedUpdateForms!=null && realmPatientUnsyncedUpdateForms.size()>0) || (realmNCDInputUnsyncedUpdateForms!=null && realmNCDInputUnsyncedUpdateForms.size()>0))
            {
                isSyncPending = true;
            }
        } catch (Exception e) {
            Utility.catchException(e);
        } finally {
            realm.close();
        }
        return isSyncPending;
    }
    /**
     * Takes the server's patient array and tags every element with isUpdate, when isUpdate is set,
     * or with isSync otherwise. It then upserts the array and, for a fresh sync, deletes the
     * patients still unsynced, all inside one transaction. A null string writes nothing.
     */
    public void saveSyncPatientResponse(String responseString, boolean isUpdate)
    {
        Realm realm = Realm.getDefaultInstance();
        try
        {
            if(responseString!=null)
            {
                JSONArray array = new JSONArray(responseString);
                // An empty array skips only the tagging. The transaction still begins, and with
                // isUpdate false every unsynced local patient is deleted.
                if(array.length()>0)
                {

                    if(isUpdate)
                    {
                        for(int i=0;i<array.length();i++)
                        {
                            // optJSONObject returns null for an element that is not an object, so
                            // the put throws. No transaction has begun at that point, so nothing
                            // is written.
                            JSONObject obj = array.optJSONObject(i);
                            obj.put("isUpdate",true);
                        }

                    }
                    else {

                        for(int i=0;i<array.length();i++)
                        {
                            JSONObject obj = array.optJSONObject(i);
                            obj.put("isSync",true);
                        }

                    }
                }
                // Begun after the tagging loops, so parse and tagging errors happen outside any
                // transaction.
                realm.beginTransaction();

                Log.d("Sync","Realm");

                realm.createOrUpdateAllFromJson(RealmPatient.class, array);


                // After a fresh sync, drop the local records that were never synced
                if(!isUpdate){
                    // Must run after the upsert and before the commit. Returned rows have just
                    // been set to isSync true and survive. For example, with local unsynced
                    // patients A and B and a response containing only B, B is kept as synced and A
                    // is deleted.
                    deletePatients();
                }
                Log.d("Sync done","Realm");
            }
        }
        catch (Exception e)
        {
            if (realm.isInTransaction())
            {
                realm.cancelTransaction();

            }
            Utility.catchException(e);


        }
        finally
        {
            if (realm.isInTransaction())
            {
                realm.commitTransaction();

            }
            realm.close();
        }
    }



    /**
     * Same flow as saveSyncPatientResponse, applied to NCD input forms.
     */
    public void saveSyncNCDInputResponse(String responseString, boolean isUpdate)
    {
        Realm realm = Realm.getDefaultInstance();
        try
        {
            if(responseString!=null)
            {
                JSONArray array = new JSONArray(responseString);
                if(array.length()>0)
                {

                    if(isUpdate)
                    {
                        for(int i=0;i<array.length();i++)
                        {
                            JSONObject obj = array.optJSONObject(i);
                            obj.put("isUpdate",true);
                        }

                    }
                    else {

                        for(int i=0;i<array.length();i++)
                        {
                            JSONObject obj = array.optJSONObject(i);
                            obj.put("isSync",true);
                        }

                    }
                }

                // As in the patient version, the transaction starts only after every element has
                // been tagged.
                realm.beginTransaction();

                Log.d("Sync","Realm");

                realm.createOrUpdateAllFromJson(RealmNCDInputForm.class, array);




                if(!isUpdate){
                    // deleteNCDForms is private but callable here within the same class. The new
                    // instance holds no state, so calling it on this object would give the same
                    // result.
                    RealmController realmController = new RealmController();
                    realmController.deleteNCDForms();

                }

                Log.d("Sync done","Realm");
            }
        }
        catch (Exception e)
        {
            if (realm.isInTransaction())
            {
                realm.cancelTransaction();

            }
            Utility.catchException(e);


        }
        finally
        {
            if (realm.isInTransaction())
            {
                realm.commitTransaction();

            }
            realm.close();
        }
    }




    /**
     * Removes every RealmNCDInputForm whose isSync is false. Like deletePatients, it opens no
     * transaction itself and depends on being called inside saveSyncNCDInputResponse's open
     * transaction on the same thread.
     */
    private void deleteNCDForms() {
        Realm realm  = Realm.getDefaultInstance();
        try {
            RealmResults<RealmNCDInputForm> realmResults = realm.where(RealmNCDInputForm.class).equalTo("isSync",false).findAll();
            if(realmResults!=null && realmResults.size()>0)
            {
                realmResults.deleteAllFromRealm();
            }
            Log.d("SyncNCDdelete","deleteSuessNCD");

        } catch (Exception e) {
            Utility.catchException(e);
        } finally {
            realm.close();
        }
    }

    /**
     * Deletes all RealmPatient rows regardless of their flags. The delete is committed in the
     * finally block when the transaction is still open, and the instance is closed on every path.
     */
    public void clearPatient() {
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            realm.delete(RealmPatient.class);
        } catch (Exception e) {
            Utility.catchException(e);
            realm.cancelTransaction();
        } finally {
            if (realm.isInTransaction()) {
                realm.commitTransaction();
            }
            realm.close();
        }
    }
}
