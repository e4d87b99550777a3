package events

/** The use case that stores the credentials of a completed login. */
typealias GetUserActionDispatcher = domain.SaveCredentialsUseCase
