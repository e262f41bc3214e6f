/*
 * Stores one string per key in a DiskLruCache opened under a named subdirectory of the app's cache
 * directory. getInstance opens the cache for a directory and closes any cache opened before it.
 * put, getResponse and containsKey then work on the static mDiskCache, so every caller shares
 * whichever directory was opened last. getInstance must run before any other method, or mDiskCache
 * is still null. The clear methods delete the open cache and remove named subdirectories,
 * swallowing failures so one bad delete does not stop the rest.
 */
package com.jakewharton.disklrucache;

import android.content.Context;
import android.util.Log;

import co.bririnix.AppApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class DiskLolaCache {
    private static final String TAG = "DiskLolaCache";
    /**
     * The instance carries no fields of its own; all cache state lives in the static mDiskCache,
     * so every returned instance behaves the same.
     */
    private static DiskLolaCache mInstance;

    private static DiskLruCache mDiskCache;

    private static final int APP_VERSION = 1;
    /**
     * One value per entry, which is why reads and writes always use stream index 0.
     */
    private static final int VALUE_COUNT = 1;

    /**
     * 1024 * 1024 * 100 = 104,857,600 bytes, the size limit passed to DiskLruCache.open by
     * getInstance.
     */
    private static int DISK_CACHE_SIZE = 1024 * 1024 * 100;//100mb

    public static final String CACHE_PROFILE_USER = "cache_profile_user";
    public static final String FILE_PROFILE_USER = "file_profile_user";

    /**
     * The FILE_ names are passed to getDiskCacheDir by the clear methods, so they name
     * subdirectories of the app cache directory.
     */
    public static final String FILE_CONVERSATION_QA = "file_conversation_qa";
    public static final String CACHE_QUESTION_QA = "cache_question_qa";

    public static final String FILE_CONVERSATION_CHAT = "file_conversation_chat";
    public static final String FILE_STORE = "file_store";
    public static final String CACHE_STORE = "cache_store";

    public static final String CACHE_PROFILE_MATCH = "cache_profile_match";
    public static final String FILE_PROFILE_MATCH = "file_profile_match";

    public static final String CACHE_QUESTIONS = "cache_questions";
    public static final String FILE_QUESTIONS = "file_questions";
    public static final String CACHE_ANSWERABLEIDS = "cache_answerableids";
    public static final String FILE_ANSWERABLEIDS = "file_answerableids";


    public static final String CACHE_CONVERATION = "cache_conversation";

    public static final String CACHE_DATEPROPOSAL = "cache_dateproposal";
    public static final String FILE_DATEPROPOSAL = "file_dateproposal";

    public static final String CACHE_DATEACTIVITYGROUP = "cache_dateactivitygroup";
    public static final String FILE_DATEACTIVITYGROUP = "file_dateactivitygroup";

    // Constructors
    private DiskLolaCache() { }

    private DiskLolaCache(Context pContext, String pDiskCacheDirectoryName, int pDiskCacheSize) {
        try {
            mDiskCache = DiskLruCache.open(
                    getDiskCacheDir(pContext, pDiskCacheDirectoryName), APP_VERSION, VALUE_COUNT, pDiskCacheSize);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * Each call opens a fresh DiskLruCache before closing the previous one, so switching directory
     * names redirects all later reads and writes. If open throws, the old cache stays in
     * mDiskCache and the error is only printed.
     */
    public static DiskLolaCache getInstance(Context pContext, String pDiskCacheDirectoryName) {
        if (mInstance == null) {
            mInstance = new DiskLolaCache();
        }
        try {
            DiskLruCache previous = mDiskCache;
            mDiskCache = DiskLruCache.open(getDiskCacheDir(pContext, pDiskCacheDirectoryName), APP_VERSION, VALUE_COUNT, DISK_CACHE_SIZE);
            if (previous != null) {
                previous.close();
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        return mInstance;
    }

    /**
     * Returns true only if both the write and the close succeed. A false returned from the finally
     * block overrides an earlier true, so a failed close makes put abort the edit. The text is
     * encoded with the platform default charset, and getResponse decodes it the same way.
     */
    private boolean writeStringToFile(String pResult, DiskLruCache.Editor pEditor) {
        OutputStream os = null;
        try {
            os = pEditor.newOutputStream(0);
            OutputStreamWriter out = new OutputStreamWriter(os);
            out.write(pResult);
            out.flush();
            return true;
        } catch (IOException ioe) {
            ioe.printStackTrace();
            return false;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    return false;
                }
            }
        }
    }

    private static File getDiskCacheDir(Context pContext, String pDiskCacheDirectoryName) {
        // For example, a directory name of file_questions gives <cacheDir>/file_questions.
        String pathname = pContext.getCacheDir().getPath() + File.separator + pDiskCacheDirectoryName;
        Log.d(TAG, "path: " + pathname);
        return new File(pathname);
    }

    public void put(String pKey, String pResult) {
        DiskLruCache.Editor editor = null;
        try {
            editor = mDiskCache.edit(pKey);
            // DiskLruCache returns no editor while another edit on the same key is still open, and
            // the value is then silently dropped.
            if (editor == null) { return; }

            // Aborting on failure discards the partly written value, so a reader never sees half a
            // string.
            if (writeStringToFile(pResult, editor)) {
                mDiskCache.flush();
                editor.commit();
            } else {
                editor.abort();
            }
        } catch (IOException ioe) {
            if (editor != null) {
                try {
                    editor.abort();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Returns null when the key is missing or reading fails. A stored empty string comes back as
     * "".
     */
    public String getResponse(String pKey) {
        String result = null;
        DiskLruCache.Snapshot snapshot = null;
        try {
            if((snapshot = mDiskCache.get(pKey)) == null) {
                return null;
            }
            InputStream in = snapshot.getInputStream(0);
            if(in != null) {
                InputStreamReader file = new InputStreamReader(in);
                BufferedReader buffer = new BufferedReader(file);
                int ch;
                StringBuilder result_sb = new StringBuilder();
                // Read character by character so line terminators are kept.
                while( (ch = buffer.read()) != -1) {
                    result_sb.append((char) ch);
                }
                in.close();
                result = result_sb.toString();
            }
        } catch(IOException ioe) {
            ioe.printStackTrace();
        } finally {
            if(snapshot != null) {
                // Closing the snapshot in finally releases its streams even when reading throws.
                snapshot.close();
            }
        }
        return result;
    }

    /**
     * Opens and immediately closes a snapshot only to learn whether a readable entry exists.
     */
    public boolean containsKey(String pKey) {
        boolean contained = false;
        DiskLruCache.Snapshot snapshot = null;
        try {
            snapshot = mDiskCache.get(pKey);
            contained = snapshot != null;
        } catch (IOException ignored) {
            ignored.printStackTrace();
        } finally {
            if (snapshot != null) {
                snapshot.close();
            }
        }
        return contained;
    }

    public void clearQuestionCache(){
        try {
            // delete() closes the cache and removes every entry, so getInstance must be called
            // again before put or getResponse.
            mDiskCache.delete();
        } catch (IOException ignored) {
            ignored.printStackTrace();
        }
        try{
            File questionsFile = getDiskCacheDir(AppApplication.get(), FILE_QUESTIONS);
            if(questionsFile.exists()){
                // The questions directory can hold files, so it is removed depth-first rather than
                // with a single File.delete.
                deleteRecursively(questionsFile);
            }
        }catch (Exception e){
        }
    }

    /**
     * Each directory is removed in its own try block, so an exception on one still lets the later
     * ones run.
     */
    public void clearCache(){
        try {
            mDiskCache.delete();
        } catch (IOException ignored) {
            ignored.printStackTrace();
        }
        try{
            File userFile = getDiskCacheDir(AppApplication.get(), FILE_PROFILE_USER);
            if(userFile.exists()){
                // File.delete removes a directory only when it has no children.
                userFile.delete();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            File qaFile = getDiskCacheDir(AppApplication.get(), FILE_CONVERSATION_QA);
            if(qaFile.exists()){
                qaFile.delete();
            }
        }catch (Exception e){
        }
        try{
            File chatFile = getDiskCacheDir(AppApplication.get(), FILE_CONVERSATION_CHAT);
            if(chatFile.exists()){
                chatFile.delete();
            }
        }catch (Exception e){
        }
        try{
            File matchFile = getDiskCacheDir(AppApplication.get(), FILE_PROFILE_MATCH);
            if(matchFile.exists()){
                matchFile.delete();
            }
        }catch (Exception e){
        }
        try{
            File questionsFile = getDiskCacheDir(AppApplication.get(), FILE_QUESTIONS);
            if(questionsFile.exists()){
                questionsFile.delete();
            }
        }catch (Exception e){
        }
        try{
            File dateProposalFile = getDiskCacheDir(AppApplication.get(), FILE_DATEPROPOSAL);
            if(dateProposalFile.exists()){
                dateProposalFile.delete();
            }
        }catch (Exception e){
        }
        try{
            File answerableFile = getDiskCacheDir(AppApplication.get(), FILE_ANSWERABLEIDS);
            if(answerableFile.exists()){
                answerableFile.delete();
            }
        }catch (Exception e){
        }
        try{
            File activityFile = getDiskCacheDir(AppApplication.get(), FILE_DATEACTIVITYGROUP);
            if(activityFile.exists()){
                activityFile.delete();
            }
        }catch (Exception e){
        }
    }

    public void clearTempCache(){
        try{
            File activityFile = getDiskCacheDir(AppApplication.get(), FILE_DATEACTIVITYGROUP);
            if(activityFile.exists()){
                deleteRecursively(activityFile);
            }
        }catch (Exception e){
        }
    }

    /**
     * Deletes children before their parent, because a directory must be empty before it can be
     * deleted. listFiles returns null for a plain file or on an I/O error, and in both cases the
     * path is deleted directly.
     */
    private static void deleteRecursively(File pFile) {
        File[] children = pFile.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        pFile.delete();
    }

    public File getCacheFolder() {
        // Reports the directory of the cache that getInstance opened last.
        return mDiskCache.getDirectory();
    }
}
