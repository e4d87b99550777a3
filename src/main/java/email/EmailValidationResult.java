package email;

/**
 * Response of the email validation call (/api/v1/notification/validations/email).
 */
public class EmailValidationResult {

}
