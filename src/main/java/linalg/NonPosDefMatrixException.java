package linalg;

/**
 * Thrown where a covariance matrix is not positive definite, so that its Cholesky decomposition fails.
 */
public class NonPosDefMatrixException extends Exception {

    public NonPosDefMatrixException(Throwable cause) {
        super(cause);
    }

}
