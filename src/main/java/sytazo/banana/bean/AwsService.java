/*
 * Sends a photo as a banana in two background steps. sendBananaFile saves a new FILE_OUT banana
 * that holds the local image URI, then upload reads the image and puts it, publicly readable, into
 * the S3 bucket. On success, upload replaces the banana's data with the object's URL and hands the
 * banana to BananaService.send. On failure the banana is saved as ERROR with its local URI, so
 * resendBanana can tell from data not starting with "http" that the upload must run again. The
 * app's progress flag is set for the duration of the upload.
 */
package sytazo.banana.bean;

import sytazo.banana.R;
import sytazo.banana.app.BananaApp;
import sytazo.banana.dao.BananaDao;
import sytazo.banana.model.Banana;
import sytazo.banana.model.User;
import sytazo.banana.utils.Preferences;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Photo bananas: the image goes to the S3 bucket, and its URL is sent as the banana.
 */
@EBean
public class AwsService {
    private static final String TAG = AwsService.class.getSimpleName();

    @RootContext
    Context context;
    @App
    BananaApp bananaApp;
    @Bean
    BusProvider busProvider;
    @Bean
    BananaService bananaService;
    @Bean
    BananaDao bananaDao;

    // Off the main thread: BananasFragment calls this from onCreate, before its views exist, and
    // bananaCreated must reach it afterwards.
    @Background
    public void sendBananaFile(User user, Uri uri) {
        Banana banana = new Banana();
        banana.setUser(user);
        banana.setType(Banana.FILE_OUT);
        // The local URI is stored first, so a failed upload still leaves a banana that can be
        // retried from it.
        banana.setData(uri.toString());
        banana.setCreated(System.currentTimeMillis());
        banana.setState(Banana.CREATED);
        // Saving the banana and posting bananaCreated before the upload lets the screens show it
        // while the photo is still on its way.
        bananaService.createBanana(banana);
        upload(banana, uri);
    }

    @Background
    void upload(Banana banana, Uri uri) {
        String url = null;
        bananaApp.setProgress(true);
        try {
            byte[] bytes = read(uri);
            // The s3Endpoint preference overrides the endpoint from resources; the same value also
            // starts the URL built after the upload.
            String endpoint = Preferences.get(context, "s3Endpoint", context.getString(R.string.s3_endpoint));
            String bucket = context.getString(R.string.s3_bucket);
            // A random UUID per upload gives each photo its own key, such as bananas/<uuid>.jpg,
            // so two uploads do not share a key.
            String key = "bananas/" + UUID.randomUUID() + ".jpg";
            AmazonS3Client s3 = new AmazonS3Client(new BasicAWSCredentials(
                    context.getString(R.string.s3_access_key), context.getString(R.string.s3_secret_key)));
            s3.setEndpoint(endpoint);
            // Path-style access puts the bucket in the path, which matches the URL built below as
            // endpoint/bucket/key.
            s3.setS3ClientOptions(new S3ClientOptions().withPathStyleAccess(true));
            ObjectMetadata metadata = new ObjectMetadata();
            // The whole file is already in memory, so the exact size of the stream is known and
            // passed to the client.
            metadata.setContentLength(bytes.length);
            String type = context.getContentResolver().getType(uri);
            // When the resolver knows no type, as for a file URI, image/jpeg is assumed, matching
            // the .jpg key.
            metadata.setContentType(type == null ? "image/jpeg" : type);
            s3.putObject(new PutObjectRequest(bucket, key, new ByteArrayInputStream(bytes), metadata)
                    .withCannedAcl(CannedAccessControlList.PublicRead));
            // Reached only if putObject returned; any caught exception leaves url null and selects
            // the error branch.
            url = endpoint + "/" + bucket + "/" + key;
        } catch (IOException | AmazonClientException e) {
            Log.w(TAG, "Upload failed", e);
        }
        // Progress is cleared before send is called, and send sets it again for its own request.
        bananaApp.setProgress(false);
        if (url != null) {
            banana.setData(url);
            // send runs in the background and then marks the banana SENT or ERROR.
            bananaService.send(Arrays.asList(banana), Banana.FILE_OUT, url);
        } else {
            // The data is still the local URI, so a later resend uploads again.
            banana.setState(Banana.ERROR);
            bananaDao.save(banana);
            busProvider.sendEvent("bananaUpdated");
            busProvider.sendEvent("bananaSentFail");
        }
    }

    private byte[] read(Uri uri) throws IOException {
        // File URIs are opened straight from their path; others, such as content URIs, go through
        // the content resolver, which may return null.
        InputStream in = "file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath())
                : context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Can't open " + uri);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read reports no more bytes, so the whole image ends up
            // in memory.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // Closing in finally releases the stream even when a read throws.
            in.close();
        }
    }
}
