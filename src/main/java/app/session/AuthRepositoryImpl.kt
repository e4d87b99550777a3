package app.session

import app.contractor.ContractorAssistController
import app.dalratro.data.DalratroRepository
import app.dalratro.data.DalratroSessionManager
import app.dalratro.data.DalratroStorage
import app.jwt.GetEmailFromJwtUseCase
import app.usecase.TimeProvider
import com.auth0.android.authentication.storage.SecureCredentialsManager
import logging.CustomLoggingHandler

/**
 * The authentication repository as the app's modules build it (by these parameter names); the
 * work is done by [AuthenticationRepositoryImpl].
 */
class AuthRepositoryImpl(
    authRemoteDataSource: DalratroRepository,
    authLocalDataSource: DalratroStorage,
    credentialsManager: SecureCredentialsManager,
    logger: CustomLoggingHandler,
    authInterface: ContractorAssistController,
    timeProvider: TimeProvider,
    jwtToEmail: GetEmailFromJwtUseCase,
) : DalratroSessionManager by AuthenticationRepositoryImpl(
    authRemoteDataSource,
    authLocalDataSource,
    credentialsManager,
    logger,
    authInterface,
    timeProvider,
    jwtToEmail
)
