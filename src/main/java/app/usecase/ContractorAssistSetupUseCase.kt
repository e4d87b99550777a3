package app.usecase

import android.content.Context
import app.repository.UserRepository

// The constructor arguments are accepted but not kept.
class ContractorAssistSetupUseCase(
    context: Context,
    userRepository: UserRepository,
) : UserMarker
