/*
 * Creates a random UUID string, encrypts it with an AES-GCM key kept in the Android Keystore under
 * the given alias, and saves the ciphertext and IV through SharedPreferencesManager. getKey
 * decrypts that saved pair back into the string. readKey succeeds only after setupNewKey has
 * created the keystore entry and stored both values.
 */
package dk.pridenex.mitforloeb.util

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import dk.pridenex.mitforloeb.persistence.shared_preferences.SharedPreferencesManager
import java.security.KeyStore
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.GCMParameterSpec

object DbUtil {
    private const val provider = "AndroidKeyStore"
    private const val transformation = "AES/GCM/NoPadding"

    fun setupNewKey(alias: String) {
        val sharedPreferencesManager = SharedPreferencesManager.get()
        val cipher = Cipher.getInstance(transformation)
        val encodedData = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, provider).apply {
            init(
                    KeyGenParameterSpec.Builder(alias,
                            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                            .build())
        }.generateKey().let { key ->
            cipher.run {
                init(Cipher.ENCRYPT_MODE, key)
                doFinal(UUID.randomUUID().toString().toByteArray(Charsets.UTF_8))
            }
        }


        sharedPreferencesManager.dbKey = encodedData
        // The IV is read after encryption because the cipher generates it during init; readKey
        // needs this same IV to decrypt.
        sharedPreferencesManager.dbIv = cipher.iv
    }

    fun getKey(alias: String): String {
        try {
            return readKey(alias)
        } catch (e: Exception) {
            // Any failure, such as a missing entry or a failed tag check, replaces the key and
            // stored secret with new random ones.
            setupNewKey(alias)
            return readKey(alias)
        }
    }

    private fun readKey(alias: String): String {
        val sharedPreferencesManager = SharedPreferencesManager.get()
        val iv = sharedPreferencesManager.dbIv
        val cipher = Cipher.getInstance(transformation).apply {
            init(Cipher.DECRYPT_MODE, (KeyStore.getInstance(DbUtil.provider).apply {
                // The keystore must be loaded before getEntry.
                load(null)
            }.getEntry(alias, null) as KeyStore.SecretKeyEntry).secretKey,
                    GCMParameterSpec(128, iv))
        }
        val key = cipher.doFinal(sharedPreferencesManager.dbKey)
        return String(key, Charsets.UTF_8)
    }
}
