/*
 * Declares no members, so every AnalyticsTracker member must have a default body.
 */
package app.usecase

class NoOpAnalyticsTracker : AnalyticsTracker
