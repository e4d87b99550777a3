package model

/**
 * Result of uploading a case document.
 */
class CaseDocumentResponse
