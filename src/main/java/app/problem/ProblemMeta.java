package app.problem;

/**
 * One entry of the meta list of a problem (error) response.
 */
public class ProblemMeta {

}
