package dk.pridenex.mitforloeb.util;

import okhttp3.OkHttpClient;

/**
 * A singleton for a HttpClient
 */
public class HttpClientSingleton {

  /**
   * One shared client, so connections and threads are pooled across all requests.
   */
  public static final OkHttpClient client = new OkHttpClient();
}
