package events

/** The login use case resolved for the authentication view model. */
typealias AuthEventFacade = domain.AuthenticateUserUseCase
