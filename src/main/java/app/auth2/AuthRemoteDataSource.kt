package app.auth2

import android.content.Context
import app.contractor.ContractorAssistController
import app.dalratro.data.DalratroDataSource
import app.dalratro.data.DalratroRepository
import app.dalratro.data.OrderService
import logging.CustomLoggingHandler
import network.ConnectivityService

/**
 * The remote authentication calls as the app's modules build them (by these parameter names);
 * the work is done by [AuthenticationRemoteDataSourceImpl].
 */
class AuthRemoteDataSource(
    ctx: Context,
    orderService: OrderService,
    dalratroDataSource: DalratroDataSource,
    connectivityService: ConnectivityService,
    authInterface: ContractorAssistController,
    logger: CustomLoggingHandler,
) : DalratroRepository by AuthenticationRemoteDataSourceImpl(
    ctx,
    orderService,
    dalratroDataSource,
    connectivityService,
    authInterface,
    logger
)
