package wash.rocket.xor.rocketwash.util

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object Crypt {

    object AES128 {

        /**
         * AES/CBC/PKCS5Padding with the UTF-8 bytes of key (16 of them), Base64 without line breaks.
         */
        fun encryptString(text: String, key: String, iv: IvParameterSpec): String {
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key.toByteArray(Charsets.UTF_8), "AES"), iv)
            return Base64.encodeToString(cipher.doFinal(text.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
        }
    }
}
