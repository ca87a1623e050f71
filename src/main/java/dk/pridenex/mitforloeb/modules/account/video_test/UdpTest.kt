/*
 * Sends the uuid's bytes as UDP datagrams from local port 3100 to port 3100 on the url's host,
 * pausing 100 ms after each send. Errors are only logged.
 */
package dk.pridenex.mitforloeb.modules.account.video_test

import android.util.Log

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.URL

class UdpTest(private val uuid: String, private val packetsToSend: Int, private val url: String) {

    fun run() {
        try {
            DatagramSocket(3100).use { socket ->
                val inetAddress = InetAddress.getByName(URL(url).host)
                val bytes = uuid.toByteArray()

                // The range is inclusive, so packetsToSend = 3 sends four datagrams over about 400
                // ms.
                for (i in 0..packetsToSend) {
                    val packet = DatagramPacket(bytes, bytes.size, inetAddress, 3100)
                    socket.send(packet)
                    Thread.sleep(100)
                }
            }
        } catch (e: Exception) {
            Log.e("UDP ERROR", e.message.toString())
        }
    }
}
