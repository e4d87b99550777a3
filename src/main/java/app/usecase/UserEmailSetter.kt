package app.usecase

import app.repository.UserRepository
import java.util.Locale

class UserEmailSetter(
    private val userRepository: UserRepository
) : EmailSetter {
    override fun setEmail(email: String) {
        // Default-locale lowercasing: in a Turkish locale, 'I' becomes dotless 'ı'.
        userRepository.setEmail(email.lowercase(Locale.getDefault()))
    }
}
