/*
 * Downloads image attachments for the current user's stored messages and then notes, and does
 * nothing when no user is logged in. Each pending item is fetched with the session key and CPR as
 * query parameters and written to a ".jpeg" file under a folder keyed by patient group code and
 * CPR. The file is then decoded, and the decoded bitmap's bytes are saved as an Attachment record
 * linked to the message or note. Items whose file does not decode, or whose download fails, stay
 * unmarked, so the next run fetches them again.
 */
package dk.pridenex.mitforloeb.persistence.images;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import dk.pridenex.mitforloeb.R;
import dk.pridenex.mitforloeb.util.ImageUtil;
import dk.pridenex.model.Attachment;
import dk.pridenex.model.Message;
import dk.pridenex.model.Note;
import dk.pridenex.model.User;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class AttachmentDownloader extends AsyncTask<String, String, String> {

    private Context context;
    /**
     * Size in bytes, 10 KiB, used both for the BufferedInputStream and for the copy buffer.
     */
    final static int BUFFERSIZE = 10240;

    public AttachmentDownloader(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(String... params) {
        User user =  dk.pridenex.model.User.Factory.getCurrent();

        // A logged-out user gets no downloads, and the task still returns null.
        if (!User.Factory.getCurrent().isLoggedIn()) {
            //Do nothing
        } else {
            //Messages
            List<Message> messages = Message.find(Message.class, "cpr = ?", user.getCurrentCpr());
            for (Message m : messages) {
                // If attachment already downloaded, or the Message has no image
                if (m.getAttachmentDownloaded() || m.getImageUrl() == null || m.getImageUrl().isEmpty()) {
                    continue;
                }

                Attachment attachment;
                URL url = null;
                try {
                    url = new URL(m.getImageUrl() + "?session_key=" + user.getSessionKey() + "&cpr=" + user.getCurrentCpr());
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    // A malformed URL skips only this message, and the loop goes on with the next
                    // one.
                    continue;
                }

                InputStream input = null;
                FileOutputStream fos = null;

                try {
                    URLConnection connection = url.openConnection();
                    // Both timeouts are in milliseconds: 10 s to wait for data and 30 s to
                    // connect.
                    connection.setReadTimeout(10000);
                    connection.setConnectTimeout(30000);
                    input = connection.getInputStream();

                    BufferedInputStream in = new BufferedInputStream(input, BUFFERSIZE);

                    //create filename
                    String fileName = m.getImageUrl().substring(m.getImageUrl().lastIndexOf("/") + 1);
                    //createfolderpath
                    File folder = new File(context.getFilesDir() + "/" + user.getCurrentPatientGroupCode() + "/" + user.getCurrentCpr() + "/messages/images/");
                    // mkdirs creates the whole chain of group, CPR and images folders on first
                    // use.
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                    File imagePath = new File(folder + "/" + fileName + ".jpeg");
                    fos = new FileOutputStream(imagePath);
                    byte[] buffer = new byte[BUFFERSIZE];
                    int len;

                    // Copies until read returns -1 at end of stream.
                    while ((len = in.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                    // decodeFile returns null when the bytes are not a decodable image, and then
                    // the message is neither linked nor flagged.
                    Bitmap image = BitmapFactory.decodeFile(imagePath.getPath());

                    if (image != null) {
                        attachment = new Attachment();
                        attachment.setImage(ImageUtil.getBytes(image));

                        // Saving first gives the attachment the id that the message stores next.
                        attachment.save();

                        m.setMessageAttachmentId(attachment.getId());
                        m.setAttachmentDownloaded(true);
                        m.save();

                        // The broadcast is sent once per message whose attachment was stored.
                        // Notes get none.
                        Intent intent = new Intent(
                                "dk.pridenex.mitforloeb.persistence.images");
                        context.sendBroadcast(intent);
                    }

                    fos.flush();
                    fos.close();
                    in.close();
                } catch (FileNotFoundException e) {
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // These calls run on every path, including exceptions thrown before the
                    // explicit closes. Closing an already closed FileOutputStream has no effect.
                    closeQuietly(fos);
                    closeQuietly(input);
                }
            }

            //Notes
            List<Note> notes = Note.find(Note.class, "cpr = ?", user.getCurrentCpr());
            for (Note n : notes) {
                // If attachment already downloaded, or the Note has no image
                if (n.hasDownloadedAttachment() || !n.getHasAttachment()) {
                    continue;
                }

                Attachment attachment;
                URL url = null;
                String imageUrl = null;
                String fileName = null;
                try {
                    // Built from the base_url resource, the note's attachment path and its server
                    // id, so the file name derived below is the server id. For example, id 7 gives
                    // "7.jpeg".
                    imageUrl = this.context.getResources().getString(R.string.base_url) + n.attachment_path() + "/" + n.getServerID();
                    url = new URL(imageUrl + "?session_key=" + user.getSessionKey() + "&cpr=" + user.getCurrentCpr());

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    continue;
                }

                InputStream input = null;
                FileOutputStream fos = null;

                try {
                    URLConnection connection = url.openConnection();
                    connection.setReadTimeout(10000);
                    connection.setConnectTimeout(30000);
                    input = connection.getInputStream();

                    BufferedInputStream in = new BufferedInputStream(input, BUFFERSIZE);

                    //create filename
                    fileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
                    //createfolderpath
                    File folder = new File(context.getFilesDir() + "/" + user.getCurrentPatientGroupCode() + "/" + user.getCurrentCpr() + "/notes/images/");
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                    File imagePath = new File(folder + "/" + fileName + ".jpeg");
                    fos = new FileOutputStream(imagePath);
                    byte[] buffer = new byte[BUFFERSIZE];
                    int len;

                    while ((len = in.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                    Bitmap image = BitmapFactory.decodeFile(imagePath.getPath());
                    // On success the note is linked and flagged like a message, but no broadcast
                    // follows.
                    if (image != null) {
                        attachment = new Attachment();
                        attachment.setImage(ImageUtil.getBytes(image));

                        attachment.save();
                        n.setAttachmentId(attachment.getId());
                        n.setHasDownloadedAttachment(true);
                        n.save();
                    }

                    fos.flush();
                    fos.close();
                    in.close();
                } catch (FileNotFoundException e) {
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    closeQuietly(fos);
                    closeQuietly(input);
                }
            }
        }
        return null;
    }

    /**
     * A null stream was never opened and is skipped, and a failing close is only printed.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
