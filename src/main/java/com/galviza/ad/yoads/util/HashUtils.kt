/*
 * Computes MD5 digests of files and strings as lowercase hex. md5File streams the file into the
 * digest and formats it with toHexString, while md5 formats its own digest inline. Both produce
 * two hex digits per byte, 32 characters in all. On failure md5File returns null and md5 returns
 * an empty string.
 */
package com.galviza.ad.yoads.util

import android.text.TextUtils
import android.util.Log
import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest

/**
 * calculate hex of bytes
 */

class HashUtils {

    companion object {

        /**
         * Convert byte[] to hex string
         */

        private fun toHexString(b: ByteArray?): String? {

            var result: StringBuilder? = StringBuilder("")
            // A null or empty array yields null rather than an empty string.
            if (b != null && b.isNotEmpty()) {
                for (i in b.indices) {
                    // Masking with 0xFF turns a signed byte into 0 to 255. For example, byte -1
                    // becomes 255 and gives "ff", and byte 10 gives "a", which is padded to "0a".
                    val hex = Integer.toHexString(0xFF and b[i].toInt())
                    if (hex.length < 2) {
                        result!!.append(0)
                    }
                    result!!.append(hex)
                }

                return result!!.toString()
            }

            return null
        }

        /**
         * Md5 by file
         */

        fun md5File(file: File): String? {
            // Directories and missing paths return null without any read.
            if (file.isFile) {
                try {
                    val buffer = ByteArray(1024)
                    val digest = MessageDigest.getInstance("MD5")
                    if (digest != null) {
                        val fis = FileInputStream(file)
                        var lengthInKbs: Int = 0
                        do {
                            // Reads up to 1024 bytes at a time and stops when read returns -1.
                            // Only the bytes actually read are passed to the digest, so a short
                            // final chunk does not include stale buffer contents.
                            lengthInKbs = fis.read(buffer, 0, 1024)
                            if (lengthInKbs == -1) break
                            digest.update(buffer, 0, lengthInKbs)
                        } while (true) //update file content to get md5, until read end

                        fis.close()
                        return toHexString(digest.digest())
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            return null
        }

        /**
         * Md5 by text
         */

        fun md5(plainText: String): String {
            // An empty input returns an empty string without hashing.
            if (!TextUtils.isEmpty(plainText)) {
                try {
                    val messageDigest = MessageDigest.getInstance("MD5")
                    // Kotlin's toByteArray encodes as UTF-8 by default.
                    messageDigest.update(plainText.toByteArray())
                    val digest = messageDigest.digest()

                    var buf: StringBuffer? = StringBuffer("")
                    digest.forEach {
                        var i: Int = it.toInt()
                        // Adding 256 maps a negative byte into 0 to 255, so -16 becomes 240 and
                        // gives "f0". Values below 16 get a leading zero, so 5 gives "05".
                        if (i < 0)
                            i += 256
                        if (i < 16)
                            buf!!.append("0")
                        buf!!.append(Integer.toHexString(i))
                    }

                    return buf.toString()
                } catch (e: Error) {
                    Log.e(HashUtils::class.java.simpleName, e.message.toString())
                } catch (e: Exception) {
                    Log.e(HashUtils::class.java.simpleName, e.message.toString())
                }
            }
            return ""
        }
    }
}
