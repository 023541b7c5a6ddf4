/*
 * Keeps locally stored notes in step with a remote notes service. Saves and deletes go straight to
 * the server when a network and user id exist. Otherwise the note's file path or server id is
 * remembered in one of two serialized sets in the app's files directory, and
 * checkAnyDataHaveToSync later drains those sets, uploading first and deleting second, and keeps
 * only the entries that failed again. downloadingPreviousData pulls the user's notes page by page
 * into the notesdata table and the note directory, skipping file paths already present. Each
 * background task raises the shared static syncingProcess flag before its work and lowers it
 * afterwards, asking the notes list page to redraw both times.
 */
package kk.securenote.backup;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashSet;

import inno.easynotes.R;
import kk.securenote.fileutils.ReadFile;
import kk.securenote.fileutils.WriteFile;
import kk.securenote.ui.NotesListBean;
import kk.securenote.ui.NotesListPageFragment;
import kk.securenote.utility.Common;
import kk.securenote.utility.DBCommunicator;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used through the single instance from getThis, so the lazily created WriteFile and ReadFile
 * fields and the lock of the synchronized request methods all belong to one object.
 */
public class ServerSyncUtils {

    private static final String TAG = "ServerSyncUtils";
   /**
    * Created on the first download and reused by every later one.
    */
   private WriteFile writeFile;
   /**
    * Created the first time queued uploads are processed.
    */
   private ReadFile readFile;
    private static ServerSyncUtils serverSyncUtils;

    /**
     * Public and static so the notes list page can read it when updateSyncUI is called; every task
     * sets it true in onPreExecute and false in onPostExecute.
     */
    public static boolean syncingProcess;


    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static ServerSyncUtils getThis() {
        if (serverSyncUtils == null) {
            serverSyncUtils = new ServerSyncUtils();
        }
        return serverSyncUtils;
    }


    /**
     * Saves one note to the server, creating it when the bean has no server id and updating it
     * otherwise; when that cannot be done now, the note's file path is queued for
     * checkAnyDataHaveToSync.
     */
    public void insertDataToServer(final NotesListBean bean, final String content, final String userId,
                                   final Activity activity, final DBCommunicator dbCommunicator) {

        Common.logI(TAG,"@@@@@@@@ insertDataToServer");
        // An empty user id is handled like a missing network, so a note saved while logged out is
        // only queued.
        if(!isNetworkAvailable(activity)||TextUtils.isEmpty(userId)){
            // remember the note so it is uploaded on the next sync
            HashSet<String> syncData = readSyncData(activity);
            if(syncData==null){
                syncData= new HashSet<>();
            }
            // The queue is a set keyed by file path, so saving the same note several times before
            // a sync uploads it once, with the content read from its file at that time.
            syncData.add(bean.getFilepath());
            writeSyncData(syncData,activity);
            return;
        }

        Common.logI(TAG," @@@@@@@@@@ insertDataToServer true");
        // The HTTP call blocks, so it runs on the AsyncTask's background thread while onPreExecute
        // and onPostExecute run on the UI thread.
        new AsyncTask<Void,Void,Void>(){

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                syncingProcess = true;
                if(NotesListPageFragment.getThis()!=null){
                    NotesListPageFragment.getThis().updateSyncUI();
                }
            }


            @Override
            protected Void doInBackground(Void... voids) {
                boolean uploaded = false;
                try {

                    JSONObject noteObject = new JSONObject();
                    noteObject.put("dateTime", bean.getDatetime());
                    noteObject.put("filePath", bean.getFilepath());
                    noteObject.put("title", bean.getTitle());
                    noteObject.put("content", content);
                    noteObject.put("isFavorite", bean.isFavorite());
                    noteObject.put("serverId", bean.getServerId());

                    Common.logI(TAG,"@@@@@@@@@ noteObject.toString() :: "+noteObject.toString());

                    // No server id means the server has never seen this note, so an empty NoteId
                    // is sent to ask it to create one.
                    if(TextUtils.isEmpty(bean.getServerId())){
                        // insert new data
                        String outputString = insertOrUpdateData(userId,"",noteObject.toString());
                        JSONObject output = new JSONObject(outputString);
                        JSONObject op = output.getJSONObject("Output");
                        String resultState = op.getJSONObject("Result").getString("Status");
                        Common.logI(TAG,"@@@@@@@@@ output :: "+outputString);
                        // Only this exact status string counts as uploaded; any other value leaves
                        // uploaded false and queues the note.
                        if(resultState.equals("succes")){
                            JSONObject data = op.getJSONObject("Notes");

                            ContentValues updateValues = new ContentValues();
                            // Storing the returned Id lets the next save of this note take the
                            // update branch instead of creating a second copy on the server.
                            updateValues.put("serverid",data.getString("Id"));
                            dbCommunicator.updateValues(updateValues,"notesdata",bean.getFilepath());
                            Common.logI(TAG,"@@@@@@@@@ updated :: "+bean.getFilepath());
                            uploaded = true;
                        }
                    }else{
                        // The update branch needs only the status; an empty reply from a failed
                        // request makes the JSONObject constructor throw, which is caught below.
                        uploaded = new JSONObject(insertOrUpdateData(userId,bean.getServerId(),noteObject.toString()))
                                .getJSONObject("Output").getJSONObject("Result").getString("Status").equals("succes");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached on a failed request, a parse error or a wrong status. Calling back with
                // an empty user id always takes the queue branch and returns at once, so the file
                // path is written to the queue from this background thread.
                if(!uploaded){
                    // not uploaded: without a user id the note is remembered for the next sync
                    insertDataToServer(bean,content,"",activity,dbCommunicator);
                }

                return null;
            }


            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                syncingProcess = false;
                if(NotesListPageFragment.getThis()!=null){
                    NotesListPageFragment.getThis().updateSyncUI();
                }
            }
        }.execute();
    }

    /**
     * Deletes the note on the server through its server id, or queues that id for
     * checkAnyDataHaveToSync when it cannot be sent now.
     */
    public void deleteNote(final Activity act,final String userId, final NotesListBean bean) {
        // A note without a server id was never uploaded, so there is nothing to delete remotely;
        // it is sent to the queue branch, which then adds nothing.
        if(!isNetworkAvailable(act)||TextUtils.isEmpty(userId)||TextUtils.isEmpty(bean.getServerId())){

            // remember the server id so it is deleted on the next sync
            HashSet<String> deleteData = readDeleteData(act);
            if(deleteData==null){
                deleteData= new HashSet<>();
            }
            // The set is rewritten even when nothing was added, which leaves its contents
            // unchanged.
            if(!TextUtils.isEmpty(bean.getServerId())){
                deleteData.add(bean.getServerId());
            }
            writeDeleteData(deleteData,act);
            return;
        }

        new AsyncTask<Void,Void,Void>(){

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                syncingProcess = true;
                if(NotesListPageFragment.getThis()!=null){
                    NotesListPageFragment.getThis().updateSyncUI();
                }
            }


            @Override
            protected Void doInBackground(Void... voids) {
                try {

                    // deleteData returns an empty string on an exception or a non-2xx reply, and
                    // that is the only failure tested; any non-empty body counts as deleted. The
                    // retry call passes an empty user id so it only queues.
                    if(TextUtils.isEmpty(deleteData(userId,bean.getServerId()))){
                        // not deleted: without a user id the server id is remembered for the next sync
                        deleteNote(act,"",bean);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                syncingProcess = false;
                if(NotesListPageFragment.getThis()!=null){
                    NotesListPageFragment.getThis().updateSyncUI();
                }
            }
        }.execute();

    }

    /*Downloads the user's notes page by page and stores those not present locally*/
    public void downloadingPreviousData(final Activity act, final String userId, final DBCommunicator dbCommunicator) {

        // Returns without starting the task, so no toast is shown when offline.
        if (!isNetworkAvailable(act)) {
            return;
        }

        if (writeFile == null) {
            writeFile = new WriteFile();
        }

        new AsyncTask<Void, Void, Void>() {

            // set once every page has been read
            boolean state = false;

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // Every local file path is read once before paging, so each downloaded note
                    // can be checked against the existing rows without another query.
                    SQLiteDatabase db = dbCommunicator.dbhelper.getReadableDatabase();

                    ArrayList<String> localFilePath = new ArrayList<>();
                    Cursor cursor = db.rawQuery("select filepath from notesdata", null);
                    // The getCount check keeps the do-while from reading a row from an empty
                    // cursor.
                    if(cursor.getCount()>0){
                        cursor.moveToFirst();
                        do{
                            localFilePath.add(cursor.getString(0));
                        }while (cursor.moveToNext());
                    }
                    cursor.close();
                    db.close();


                    // Paging starts at 1 with five notes per page. With TotalCount 12 the loop
                    // requests pages 1, 2 and 3 and stops because 12 - 15 is -3; with TotalCount 0
                    // it makes one request.
                    int page_number = 0;
                    int limit = 5;
                    while (true){
                        page_number++;

                        // get data from server
                        String outputString = downloadData(userId,page_number,limit);
                        JSONObject output = new JSONObject(outputString);
                        // The download reply is read with a lowercase output key, a lowercase
                        // status key and a TotalCount string, unlike the Output and Status keys
                        // read from upload replies.
                        JSONObject op = output.getJSONObject("output");
                        JSONObject resultState = op.getJSONObject("Result");
                        String status = resultState.getString("status");
                        // A missing or non-numeric TotalCount throws, and the catch below ends the
                        // download with state left false.
                        int totalCount = Integer.parseInt(resultState.getString("TotalCount"));

                        Common.logI(TAG,"@@@@@@@@@ output :: "+outputString);

                        if(status.equals("success")){
                            JSONArray noteJsonArray = op.getJSONArray("Notes");
                            for(int i =0;i<noteJsonArray.length();i++){
                                JSONObject node = noteJsonArray.getJSONObject(i);
                                // Description holds the JSON text of the note object built by the
                                // upload code, so its keys match the ones read here.
                                String result = node.getString("Description");
                                JSONObject data = new JSONObject(result);

                                // Notes are matched by file path, so a note that already exists
                                // locally keeps its local title, date and content.
                                if(!localFilePath.contains(data.getString("filePath"))){
                                    // insert data to local db
                                    ContentValues values = new ContentValues();
                                    values.put("filepath",data.getString("filePath"));
                                    values.put("title",data.getString("title"));
                                    values.put("dateandtime",data.getString("dateTime"));
                                    // Favorite is stored as 0 for true and 1 for false; the upload
                                    // code reads column 3 back the same way.
                                    values.put("favorite",data.getBoolean("isFavorite")?0:1);
                                    // The server id comes from the outer node's Id, not from the
                                    // serverId inside Description, which is empty for a note that
                                    // was first created on the server.
                                    values.put("serverid",node.getString("Id"));

                                    dbCommunicator.insertValues(values,"notesdata");
                                    // mkdirs creates the note directory if it is missing and does
                                    // nothing when it exists.
                                    new File(Common.systemPath).mkdirs();
                                    // Only the last component of the stored path is kept, so the
                                    // file is written under Common.systemPath, whatever directory
                                    // the uploading device used.
                                    writeFile.WriteFileContent(Common.systemPath+"/"+
                                            new File(data.getString("filePath")).getName(),data.getString("content"));
                                }

                            }
                        }
                        // Stops once the pages requested so far cover TotalCount; a non-success
                        // status still advances to the next page.
                        if(totalCount-(page_number*limit)<=0){break;}
                    }
                    // Reached only when every page was read and parsed without an exception.
                    state = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                syncingProcess = true;
                if(NotesListPageFragment.getThis()!=null){
                    NotesListPageFragment.getThis().updateSyncUI();
                }
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                syncingProcess = false;
                if(NotesListPageFragment.getThis()!=null){
                    NotesListPageFragment.getThis().updateSyncUI();
                }
                // Any exception during the download shows the network message, even when the
                // network was up and the failure was in parsing.
                Toast.makeText(act, state ? "Notes synced successfully" : act.getString(R.string.check_network_connection),
                        Toast.LENGTH_LONG).show();
            }
        }.execute();

    }


    /*Deletes on the server the notes that were removed while offline*/
    private void checkDeleteDataWantToSync(Activity act, String userId) {

        // Runs on the background thread of checkAnyDataHaveToSync, so the network can be lost
        // after that method's own check.
        if(!isNetworkAvailable(act)){
            return;
        }
         // delete data need to sync
        HashSet<String> deleteData = readDeleteData(act);
        // readDeleteData returns null when the file is missing or unreadable, and an empty set
        // means there is nothing to do.
        if(deleteData!=null&&deleteData.size()>0){
            try {
                HashSet<String> failed = new HashSet<>();
                for(String data:deleteData){
                    // Failure is an empty reply, as in deleteNote; the loop does not stop at the
                    // first failure.
                    if(TextUtils.isEmpty(deleteData(userId,data))){
                        failed.add(data);
                    }
                }
                // Keeps only the ids whose delete failed. With {a, b, c} queued and only b
                // failing, {b} is written back.
                deleteData.retainAll(failed);
                // write the deletes that did not reach the server
                writeDeleteData(deleteData,act);
            } catch (Exception e) {
                // If anything throws before the write, the queue file keeps its previous contents.
                e.printStackTrace();
            }
        }
    }


    /*Uploads the notes that were saved while offline*/
    private void checkUploadDataWantToSync(Activity act, DBCommunicator dbCommunicator, String userId) {
        // check internet availability

        if(!isNetworkAvailable(act)){
            // Like the delete pass, this runs on a background thread and re-checks the network.
            return ;
        }
        // file paths of notes waiting to be uploaded
        HashSet<String> syncDataArray = readSyncData(act);

        // Nothing is queried when the queue is missing or empty.
        if(syncDataArray!=null&&syncDataArray.size()>0){

            if (readFile==null) {
                readFile = new ReadFile();
            }

            SQLiteDatabase db = dbCommunicator.dbhelper.getReadableDatabase();
            // The code reads column 0 as the file path, 1 as title, 2 as date and time, 3 as
            // favorite and 4 as server id, so it depends on that column order in notesdata.
            Cursor cursor = db.rawQuery("select * from notesdata",null);
            try {
                HashSet<String> failed = new HashSet<>();

                if(cursor.getCount()>0){
                    cursor.moveToFirst();
                    do{
                        // Every local row is scanned and only rows whose file path is queued are
                        // uploaded; queued paths with no row are never added to failed and so are
                        // dropped below.
                        if(syncDataArray.contains(cursor.getString(0))){
                            JSONObject noteObject = new JSONObject();
                            noteObject.put("dateTime", cursor.getString(2));
                            noteObject.put("filePath", cursor.getString(0));
                            noteObject.put("title", cursor.getString(1));
                            // The content is read from the note's file now, so the latest saved
                            // text is uploaded rather than the text at the time of queuing.
                            noteObject.put("content", readFile.getFileContent(cursor.getString(0)));
                            // Column 3 holds 0 for a favorite, so 0 becomes isFavorite true.
                            noteObject.put("isFavorite", cursor.getInt(3)==0);
                            noteObject.put("serverId", cursor.getString(4));

                            // As in insertDataToServer, an empty server id creates the note and
                            // the returned Id is stored so later syncs update it.
                            if(TextUtils.isEmpty(cursor.getString(4))){
                                String outputString = insertOrUpdateData(userId,"",noteObject.toString());
                                JSONObject output = new JSONObject(outputString);
                                JSONObject op = output.getJSONObject("Output");
                                String resultState = op.getJSONObject("Result").getString("Status");
                                if(resultState.equals("succes")){
                                    JSONObject data = op.getJSONObject("Notes");

                                    ContentValues updateValues = new ContentValues();
                                    updateValues.put("serverid",data.getString("Id"));
                                    dbCommunicator.updateValues(updateValues,"notesdata",cursor.getString(0));
                                }else{
                                    // A creation with a wrong status stays queued for the next
                                    // sync.
                                    failed.add(cursor.getString(0));
                                }
                            }else if(!new JSONObject(insertOrUpdateData(userId,cursor.getString(4),noteObject.toString()))
                                    .getJSONObject("Output").getJSONObject("Result").getString("Status").equals("succes")){
                                // An update whose status is not the expected value also stays
                                // queued.
                                failed.add(cursor.getString(0));
                            }
                        }


                    }while(cursor.moveToNext());
                }
                // The cursor and database are closed here on success and in the catch below on
                // failure.
                cursor.close();
                db.close();

                // Keeps only the paths that failed. With {x, y} queued and only y failing, {y} is
                // written back.
                syncDataArray.retainAll(failed);
                // store the notes whose upload failed
                writeSyncData(syncDataArray,act);

            } catch (Exception e) {
                // An empty reply from a failed request makes the JSONObject constructor throw and
                // ends the loop here without rewriting the queue, so every queued path is tried
                // again next time; notes created before the failure already have a server id and
                // are then updated.
                e.printStackTrace();
                cursor.close();
                db.close();
            }

        }

    }


    /**
     * Runs both queue passes on one background thread, with the shared sync flag raised around
     * them.
     */
    public void checkAnyDataHaveToSync(final Activity act, final DBCommunicator dbCommunicator, final String userId) {
        if (!isNetworkAvailable(act)) {
            return ;
        }

        new AsyncTask<Void,Void,Void>(){

            @Override
            protected Void doInBackground(Void... params) {
                // Uploads run before deletes, and each pass reads and rewrites its own queue file.
                checkUploadDataWantToSync(act,dbCommunicator,userId);
                checkDeleteDataWantToSync(act,userId);

                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                syncingProcess = true;
                if(NotesListPageFragment.getThis()!=null){
                    NotesListPageFragment.getThis().updateSyncUI();
                }
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                syncingProcess = false;
                if(NotesListPageFragment.getThis()!=null){
                    NotesListPageFragment.getThis().updateSyncUI();
                }
            }
        }.execute();
    }


    /**
     * Queues every local note that has no server id, so notes made before the first login are
     * uploaded by the next checkAnyDataHaveToSync; it runs on the caller's thread and makes no
     * request itself.
     */
    public void detectFirstTimeSyncData(final Activity act, DBCommunicator dbCommunicator) {
        // check no internet
        if (!isNetworkAvailable(act)) {
            return;
        }

        SQLiteDatabase db = dbCommunicator.dbhelper.getReadableDatabase();
        HashSet<String> syncData = readSyncData(act);
        if(syncData==null){
            syncData = new HashSet<>();
        }

        Cursor cursor = db.rawQuery("select * from notesdata",null);
        if(cursor.getCount()>0){
            cursor.moveToFirst();
            do{
                // Column 4 is the server id and column 0 the file path, as in
                // checkUploadDataWantToSync.
                if(TextUtils.isEmpty(cursor.getString(4))){
                    syncData.add(cursor.getString(0));
                }
            }while (cursor.moveToNext());
            // add datas
            writeSyncData(syncData,act);
        }
        // The queue is written only when the table has rows; an empty table leaves the file
        // untouched.
        cursor.close();
        db.close();

    }


    /**
     * True only when there is an active network that reports both available and connected;
     * getActiveNetworkInfo is called again for each of the three checks.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo()!=null
                &&connectivityManager.getActiveNetworkInfo().isAvailable()&&connectivityManager.getActiveNetworkInfo().isConnected();
    }


    /**
     * Replaces the whole upload queue file with the given set by Java serialization; a failed
     * write is ignored, and the previous file may then remain.
     */
    public void writeSyncData(HashSet<String> syncData, Context context) {

        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(context.getFilesDir()+"/syncdata"));
            out.writeObject(syncData);
            out.close();
        } catch (Exception e) {
        }

    }


    /**
     * Returns the upload queue of file paths, or null when the file does not exist or cannot be
     * read as a serialized set; callers treat null as empty.
     */
    public HashSet<String> readSyncData(Context context) {
        try {
            if(new File(context.getFilesDir()+"/syncdata").exists()){

                ObjectInputStream in = new ObjectInputStream(new FileInputStream(context.getFilesDir()+"/syncdata"));
                HashSet<String> syncData = (HashSet<String>) in.readObject();
                in.close();
                return syncData;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Replaces the whole delete queue file with the given set of server ids; write errors are
     * ignored.
     */
    public void writeDeleteData(HashSet<String> deleteData, Context context) {

        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(context.getFilesDir()+"/deletedata"));
            out.writeObject(deleteData);
            out.close();
        } catch (Exception e) {
        }

    }


    /**
     * Returns the delete queue of server ids, or null when the file is missing or unreadable.
     */
    public HashSet<String> readDeleteData(Context context) {
        try {
            if(new File(context.getFilesDir()+"/deletedata").exists()){

                ObjectInputStream in = new ObjectInputStream(new FileInputStream(context.getFilesDir()+"/deletedata"));
                HashSet<String> deleteData = (HashSet<String>) in.readObject();
                in.close();
                return deleteData;
            }
        } catch (Exception e) {
        }
        return null;
    }



    /**
     * Posts the email and password with Method Register and returns the raw reply body, or an
     * empty string on a non-2xx reply or any exception.
     */
    public  String registerUser(String email,String password) {
        String result ="";
        try {
            OkHttpClient client = new OkHttpClient();

            RequestBody body = new FormBody.Builder()
                    .add("Email", email)
                    .add("Password", password)
                    .add("Method","Register")
                    .build();
            Request request = new Request.Builder()
                    .url(Common.serverUrl)
                    .post(body)
                    .build();

            // execute blocks until the reply arrives, so this must run off the Android main
            // thread.
            Response response = client.newCall(request).execute();
            if (!response.isSuccessful()){
                // Thrown only to reach the catch below, which leaves result empty.
                throw new IOException("Unexpected code " + response);
            }else{
                result =  response.body().string();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same request as registerUser with Method Login; callers get the raw body or an empty string
     * on failure.
     */
    public  String loginUser(String email,String password) {
        String result ="";
        try {
            OkHttpClient client = new OkHttpClient();

            RequestBody body = new FormBody.Builder()
                    .add("Email", email)
                    .add("Password", password)
                    .add("Method","Login")
                    .build();
            Request request = new Request.Builder()
                    .url(Common.serverUrl)
                    .post(body)
                    .build();

            Response response = client.newCall(request).execute();
            if (!response.isSuccessful()){
                throw new IOException("Unexpected code " + response);
            }else{
                result =  response.body().string();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Posts the user id, a 1-based page number and a page size with Method UserSync and returns
     * the raw body or an empty string; synchronized on the single instance, so it never overlaps
     * the other synchronized requests.
     */
    private synchronized String downloadData(String userId, int page_number, int limit) {
        String result ="";
        try {
            OkHttpClient client = new OkHttpClient();

            RequestBody body = new FormBody.Builder()
                    .add("userId", userId)
                    .add("Page",""+page_number)
                    .add("Limit",""+limit)
                    .add("Method","UserSync")
                    .build();
            Request request = new Request.Builder()
                    .url(Common.serverUrl)
                    .post(body)
                    .build();

            Response response = client.newCall(request).execute();
            if (!response.isSuccessful()){
                throw new IOException("Unexpected code " + response);
            }else{
                result =  response.body().string();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Posts one note as JSON text with Method SaveNotes; an empty NoteId creates the note and a
     * server id updates it. Returns the raw body, or an empty string on failure, which callers hit
     * as a JSON parse error.
     */
    private synchronized String insertOrUpdateData(String userId,String noteId,String descJsonObject) {
        String result ="";
        try {
            OkHttpClient client = new OkHttpClient();

            RequestBody body = new FormBody.Builder()
                    .add("userId", userId)
                    .add("NoteId",noteId)
                    .add("Description",descJsonObject)
                    .add("Method","SaveNotes")
                    .build();
            Request request = new Request.Builder()
                    .url(Common.serverUrl)
                    .post(body)
                    .build();

            Response response = client.newCall(request).execute();
            if (!response.isSuccessful()){
                throw new IOException("Unexpected code " + response);
            }else{
                result =  response.body().string();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Posts the email with Method ForgotPassword and returns the raw body, or an empty string on a
     * non-2xx reply or any exception.
     */
    public synchronized String sendForgetPassword(String email) {
        String result ="";
        try {
            OkHttpClient client = new OkHttpClient();

            RequestBody body = new FormBody.Builder()
                    .add("Email", email)
                    .add("Method","ForgotPassword")
                    .build();
            Request request = new Request.Builder()
                    .url(Common.serverUrl)
                    .post(body)
                    .build();

            Response response = client.newCall(request).execute();
            if (!response.isSuccessful()){
                throw new IOException("Unexpected code " + response);
            }else{
                result =  response.body().string();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Posts the user id and server note id with Method DeleteNotes; callers treat the empty string
     * returned on failure as not deleted and any non-empty body as deleted.
     */
    private synchronized  String deleteData(String userId,String noteId) {
        String result ="";
        try {
            OkHttpClient client = new OkHttpClient();

            RequestBody body = new FormBody.Builder()
                    .add("userId", userId)
                    .add("NoteId",noteId)
                    .add("Method","DeleteNotes")
                    .build();
            Request request = new Request.Builder()
                    .url(Common.serverUrl)
                    .post(body)
                    .build();

            Response response = client.newCall(request).execute();
            if (!response.isSuccessful()){
                throw new IOException("Unexpected code " + response);
            }else{
                result =  response.body().string();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }








}
